/*
 * A plain holder for one period's statistics, filled field by field through setters; max, min, avg
 * and number can be read back, while time and first are only set here. Nothing links the fields,
 * so no check keeps min ≤ avg ≤ max or ties number to the others.
 */
package com.study.vascular.persistence.bean;

/**
 * Figures of a period: first, max, min and average PWV and the number of measurements.
 */
public class DetectSpecial {

    private String time;
    private float first;
    private float max;
    private float min;
    private float avg;
    /**
     * Count of measurements behind the figures; stays 0 until setNumber is called.
     */
    private int number;

    public void setTime(String time) {
        this.time = time;
    }

    public void setFirst(float first) {
        this.first = first;
    }

    public float getMax() {
        return max;
    }

    public void setMax(float max) {
        this.max = max;
    }

    public float getMin() {
        return min;
    }

    public void setMin(float min) {
        this.min = min;
    }

    public float getAvg() {
        return avg;
    }

    public void setAvg(float avg) {
        this.avg = avg;
    }

    public int getNumber() {
        return number;
    }

    public void setNumber(int number) {
        this.number = number;
    }
}
