// Stand-in for Huawei HMS Account Kit (com.huawei.hms.support), not served by any registry: see README "Stand-ins".
package com.huawei.hms.support.hwid.result;

public class AuthHuaweiId {
    private final String unionId;
    private final String openId;

    public AuthHuaweiId(String unionId, String openId) {
        this.unionId = unionId;
        this.openId = openId;
    }

    public String getUnionId() {
        return unionId;
    }

    public String getOpenId() {
        return openId;
    }

    @Override
    public String toString() {
        return "AuthHuaweiId{unionId=" + unionId + ", openId=" + openId + "}";
    }
}
