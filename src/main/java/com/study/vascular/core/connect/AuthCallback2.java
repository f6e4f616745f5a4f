package com.study.vascular.core.connect;

public interface AuthCallback2 {
    void onAuthorized();
}
