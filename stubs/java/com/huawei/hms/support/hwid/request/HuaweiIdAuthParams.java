// Stand-in for Huawei HMS Account Kit (com.huawei.hms.support), not served by any registry: see README "Stand-ins".
package com.huawei.hms.support.hwid.request;

public class HuaweiIdAuthParams {
    public static final HuaweiIdAuthParams DEFAULT_AUTH_REQUEST_PARAM = new HuaweiIdAuthParams();

    HuaweiIdAuthParams() {
    }
}
