/*
 * Told by a controller's checkAuth when the app is authorized.
 */
package com.study.vascular.core.connect;

public interface AuthorizedCallback {
    void onAuthorized();
}
