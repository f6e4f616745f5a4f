/*
 * Result of an HTTP request: either the parsed data or an ErrorMsg.
 */
package com.study.common.http;

public interface HttpCallback<T> {
    void onSuccess(T data);

    void onFailure(ErrorMsg errorMsg);
}
