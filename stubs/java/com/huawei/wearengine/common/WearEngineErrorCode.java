// Stand-in for Huawei WearEngine (com.huawei.wearengine), not served by any registry: see README "Stand-ins".
package com.huawei.wearengine.common;

public final class WearEngineErrorCode {
    public static final int ERROR_CODE_SUCCESS = 0;
    public static final int ERROR_CODE_INTERNAL_ERROR = 12;
    public static final int ERROR_CODE_DEVICE_IS_NOT_CONNECTED = 16;
    public static final int ERROR_CODE_COMM_SUCCESS = 207;

    private WearEngineErrorCode() {
    }

    /** The stand-in's exceptions carry their code as the message. */
    public static int getErrorCodeFromErrorMsg(String errorMsg) {
        try {
            return Integer.parseInt(errorMsg.trim());
        } catch (RuntimeException e) {
            return ERROR_CODE_INTERNAL_ERROR;
        }
    }
}
