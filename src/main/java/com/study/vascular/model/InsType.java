package com.study.vascular.model;

import java.io.Serializable;

/**
 * Which instruction InstructionActivity shows (0 usage, 1 pulse, 2 PWV, 3 stiffness) and the
 * value it refers to.
 */
public class InsType implements Serializable {
    private int type;
    private String data;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }
}
