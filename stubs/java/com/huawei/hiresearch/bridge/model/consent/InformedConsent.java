package com.huawei.hiresearch.bridge.model.consent;

/**
 * Stand-in for the HiResearch SDK (not served by any registry): one consent document of the project (agreement, privacy statement).
 */
public class InformedConsent {
    private String name;
    private int version;
    private String url;
    private String osSN;

    public int getVersion() {
        return version;
    }

    public String getUrl() {
        return url;
    }

    public void setOsSN(String osSN) {
        this.osSN = osSN;
    }
}
