package com.study.vascular.core.detect;

/**
 * The algorithm's final answer (JSON from CardiovascularAlg.getAlgRst); error code 0 means the
 * data carry a result.
 */
public class OutPutRstBean {
    private int errorCode;
    private StiffnessAlgResBean algRstData;

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public StiffnessAlgResBean getAlgRstData() {
        return algRstData;
    }

    public void setAlgRstData(StiffnessAlgResBean algRstData) {
        this.algRstData = algRstData;
    }
}
