package com.study.vascular.ui.fragment.result;

/** How the result screen looks for one stiffness class. */
public class ResultPresenter {
    private final int caseType;
    private final int headerBackgroundRes;
    private final int buttonBackgroundRes;

    ResultPresenter(int caseType, int headerBackgroundRes, int buttonBackgroundRes) {
        this.caseType = caseType;
        this.headerBackgroundRes = headerBackgroundRes;
        this.buttonBackgroundRes = buttonBackgroundRes;
    }

    /** 1 soft, 2 a little hard, 3 hard; 0 for an unknown class. */
    public int getCaseType() {
        return caseType;
    }

    public int getHeaderBackgroundRes() {
        return headerBackgroundRes;
    }

    public int getButtonBackgroundRes() {
        return buttonBackgroundRes;
    }
}
