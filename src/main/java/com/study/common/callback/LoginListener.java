package com.study.common.callback;

/**
 * A screen waiting for the Parse login that SessionStore runs.
 */
public interface LoginListener extends com.study.common.login.LoginListener {
}
