package com.huawei.hiresearch.bridge.model.response.base;

/**
 * Stand-in for the HiResearch SDK (not served by any registry): the reply to every platform call.
 */
public class HttpMessageResponse {
    private boolean success;
    private int code;
    private String message;

    public boolean getSuccess() {
        return success;
    }

    public int getCode() {
        return code;
    }

    public int getStatusCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return "HttpMessageResponse{success=" + success + ", code=" + code + ", message=" + message + "}";
    }
}
