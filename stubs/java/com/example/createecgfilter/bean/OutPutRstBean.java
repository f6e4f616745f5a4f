// Stand-in for the ECG filter library (com.example.createecgfilter), not served by any registry: see README "Stand-ins".
package com.example.createecgfilter.bean;

public class OutPutRstBean {
    private int errorCode;
    private EcgFilterResBuffer ecgAlgRst;

    public OutPutRstBean(int errorCode, EcgFilterResBuffer ecgAlgRst) {
        this.errorCode = errorCode;
        this.ecgAlgRst = ecgAlgRst;
    }

    /** 0 filtered; 5 empty packet; 1 unusable samples (electrode off or out of range). */
    public int getErrorCode() {
        return errorCode;
    }

    public EcgFilterResBuffer getEcgAlgRst() {
        return ecgAlgRst;
    }
}
