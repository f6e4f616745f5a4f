/*
 * Maps a failure state number to the picture and tip the error screen shows, building a new
 * ErrorInfo on each call. Signal, device and wear problems share three pictures. Any state not
 * listed falls back to the common picture and tip.
 */
package com.study.vascular.ui.fragment.error;

import com.study.vascular.R;

/**
 * Failure states the measuring screen reports (DetectingFragment maps error codes to them) and
 * what the error screen shows for each.
 */
public final class ErrorInfoProvider {
    /**
     * The constructor is private, so the class is reached only through its static method.
     */
    private ErrorInfoProvider() {
    }

    public static ErrorInfo get(int state) {
        switch (state) {
            case 1:
                return new ErrorInfo(R.drawable.ic_error_signal, R.string.error_tip_no_signal);
            case 2:
                return new ErrorInfo(R.drawable.ic_error_signal, R.string.error_tip_poor_signal);
            case 3:
                return new ErrorInfo(R.drawable.ic_error_common, R.string.error_tip_algorithm);
            case 4:
                return new ErrorInfo(R.drawable.ic_error_signal, R.string.error_tip_abnormal);
            // There is no case 5; like 10 and 11 it reaches the default.
            case 6:
                return new ErrorInfo(R.drawable.ic_error_device, R.string.error_tip_disconnected);
            // States 7 and 8 share one picture and tip.
            case 7:
            case 8:
                return new ErrorInfo(R.drawable.ic_error_device, R.string.error_tip_sensor_busy);
            case 9:
                return new ErrorInfo(R.drawable.ic_error_wear, R.string.error_tip_not_worn);
            case 12:
                return new ErrorInfo(R.drawable.ic_error_device, R.string.toast_no_health_app);
            case 13:
                return new ErrorInfo(R.drawable.ic_error_device, R.string.error_tip_permission);
            case 14:
                return new ErrorInfo(R.drawable.ic_error_device, R.string.error_tip_unsupported);
            case 15:
                return new ErrorInfo(R.drawable.ic_error_device, R.string.toast_wear_engine_no_response);
            case 16:
                // State 16 has no picture, and its image resource is 0, so the caller must cope
                // with an empty image id.
                return new ErrorInfo(0, R.string.error_tip_insufficient);
            default:
                return new ErrorInfo(R.drawable.ic_error_common, R.string.error_tip_common);
        }
    }
}
