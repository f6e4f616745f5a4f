package com.study.vascular.persistence.bean;

/**
 * A page of the research platform's data query; cursor names the next page.
 */
public class SpecificDataBase {

    private String cursor;

    public String getCursor() {
        return cursor;
    }
}
