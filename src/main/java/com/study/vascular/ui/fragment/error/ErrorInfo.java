package com.study.vascular.ui.fragment.error;

/**
 * Picture and tip for one failure state of a measurement.
 */
public class ErrorInfo {
    private final int imageRes;
    private final int tipRes;

    public ErrorInfo(int imageRes, int tipRes) {
        this.imageRes = imageRes;
        this.tipRes = tipRes;
    }

    public int getImageRes() {
        return imageRes;
    }

    public int getTipRes() {
        return tipRes;
    }
}
