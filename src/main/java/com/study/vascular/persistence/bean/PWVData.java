/*
 * Holds one row of an age-indexed PWV reference table: an age, three float limits and an optional
 * Long id. PWVDataDao maps it to table PWVDATA, reads rows back through the five-argument
 * constructor and writes the generated row id back with setId.
 */
package com.study.vascular.persistence.bean;

/**
 * Reference PWV (m/s) for one age: lower, standard and upper limit.
 */
public class PWVData {

    /**
     * Null until the row is inserted; PWVDataDao then sets it to the SQLite row id.
     */
    private Long id;
    private int age;
    private float lowerLimit;
    private float standardLimit;
    /**
     * Upper end of the range, stored in column HEIGHT_LIMIT.
     */
    private float heightLimit;

    public PWVData() {
    }

    public PWVData(Long id, int age, float lowerLimit, float standardLimit, float heightLimit) {
        this.id = id;
        this.age = age;
        this.lowerLimit = lowerLimit;
        this.standardLimit = standardLimit;
        this.heightLimit = heightLimit;
    }

    /**
     * For new rows: id stays null so the AUTOINCREMENT key assigns one on insert.
     */
    public PWVData(int age, float lowerLimit, float standardLimit, float heightLimit) {
        this(null, age, lowerLimit, standardLimit, heightLimit);
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public int getAge() {
        return age;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public float getLowerLimit() {
        return lowerLimit;
    }

    public void setLowerLimit(float lowerLimit) {
        this.lowerLimit = lowerLimit;
    }

    public float getStandardLimit() {
        return standardLimit;
    }

    public void setStandardLimit(float standardLimit) {
        this.standardLimit = standardLimit;
    }

    public float getHeightLimit() {
        return heightLimit;
    }

    public void setHeightLimit(float heightLimit) {
        this.heightLimit = heightLimit;
    }
}
