package com.study.vascular.persistence.bean;

/**
 * The message the Health app sends in a deep link.
 */
public class SportHealthMsg {

    private String packageName;
    private String source;

    public String getPackageName() {
        return packageName;
    }

    public String getSource() {
        return source;
    }
}
