// Stand-in for Huawei HMS Account Kit (com.huawei.hms.support), not served by any registry: see README "Stand-ins".
package com.huawei.hms.support.hwid.request;

import com.huawei.hms.support.api.entity.auth.Scope;

import java.util.List;

/** The stand-in's sign-in grants every scope and its account carries no access token, so the params carry nothing. */
public class HuaweiIdAuthParamsHelper {
    public HuaweiIdAuthParamsHelper(HuaweiIdAuthParams params) {
    }

    public HuaweiIdAuthParamsHelper setScopeList(List<Scope> scopeList) {
        return this;
    }

    public HuaweiIdAuthParamsHelper setAccessToken() {
        return this;
    }

    public HuaweiIdAuthParams createParams() {
        return new HuaweiIdAuthParams();
    }
}
