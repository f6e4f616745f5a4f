/*
 * Immutable pair of an error code and message for HttpCallback.onFailure; toString joins them with
 * a space, e.g. "404 Not Found".
 */
package com.study.common.http;

public class ErrorMsg {
    private final int code;
    private final String message;

    public ErrorMsg(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return code + " " + message;
    }
}
