package com.study.common.callback;

/**
 * The splash waiting for the Parse login that SessionStore runs.
 */
public interface ActivityCallback extends com.study.common.login.LoginListener {
}
