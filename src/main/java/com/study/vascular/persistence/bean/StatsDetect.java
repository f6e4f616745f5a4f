package com.study.vascular.persistence.bean;

import java.util.List;

/**
 * Statistics of a period: the results drawn and the figures over them.
 */
public class StatsDetect {

    private List<DetectResult> list;
    private DetectSpecial special;

    public List<DetectResult> getList() {
        return list;
    }

    public void setList(List<DetectResult> list) {
        this.list = list;
    }

    public DetectSpecial getSpecial() {
        return special;
    }

    public void setSpecial(DetectSpecial special) {
        this.special = special;
    }
}
