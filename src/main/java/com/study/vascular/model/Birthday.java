/*
 * A mutable holder of three int date parts with plain getters and setters. Nothing checks the
 * ranges, so any values a caller sets are kept as given.
 */
package com.study.vascular.model;

/**
 * A date as the date picker takes it: year, month (1 to 12) and day.
 */
public class Birthday {
    private int year;
    private int month;
    private int day;

    /**
     * Leaves all three parts at 0 until the setters are called.
     */
    public Birthday() {
    }

    public Birthday(int year, int month, int day) {
        this.year = year;
        this.month = month;
        this.day = day;
    }

    public int getYear() {
        return year;
    }

    public void setYear(int year) {
        this.year = year;
    }

    public int getMonth() {
        return month;
    }

    public void setMonth(int month) {
        this.month = month;
    }

    public int getDay() {
        return day;
    }

    public void setDay(int day) {
        this.day = day;
    }
}
