// Stand-in for Huawei HMS Account Kit (com.huawei.hms.support), not served by any registry: see README "Stand-ins".
package com.huawei.hms.support.api.entity.auth;

/** A scope asked for at sign-in; the stand-in's sign-in grants every scope. */
public class Scope {
    public Scope(String scopeUri) {
    }
}
