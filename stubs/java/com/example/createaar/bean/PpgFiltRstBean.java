// Stand-in for the cardiovascular algorithm library (com.example.createaar), not served by any registry: see README "Stand-ins".
package com.example.createaar.bean;

import java.util.List;

public class PpgFiltRstBean {
    private List<Double> ppgFiltRes;

    public PpgFiltRstBean(List<Double> ppgFiltRes) {
        this.ppgFiltRes = ppgFiltRes;
    }

    /** The packet filtered (0.5-8 Hz). */
    public List<Double> getPpgFiltRes() {
        return ppgFiltRes;
    }
}
