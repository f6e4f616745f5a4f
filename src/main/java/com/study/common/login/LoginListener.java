package com.study.common.login;

/**
 * Outcome of a login run by a {@link LoginManager}.
 */
public interface LoginListener {
    void onSuccess();

    void onFailure(Throwable e);

    void onCancel();
}
