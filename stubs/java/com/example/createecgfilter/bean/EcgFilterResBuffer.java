// Stand-in for the ECG filter library (com.example.createecgfilter), not served by any registry: see README "Stand-ins".
package com.example.createecgfilter.bean;

import java.util.List;

public class EcgFilterResBuffer {
    private List<Double> ecgFilterRes;
    private int ecgFilterQuality;

    public EcgFilterResBuffer(List<Double> ecgFilterRes, int ecgFilterQuality) {
        this.ecgFilterRes = ecgFilterRes;
        this.ecgFilterQuality = ecgFilterQuality;
    }

    /** The packet filtered, in mV. */
    public List<Double> getEcgFilterRes() {
        return ecgFilterRes;
    }

    /**
     * 0 to 2 good (0 best); 3 noisy, 4 moving, 6 weak signal; 5 no signal.
     */
    public int getEcgFilterQuality() {
        return ecgFilterQuality;
    }
}
