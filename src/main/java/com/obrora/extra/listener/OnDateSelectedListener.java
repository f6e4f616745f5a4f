package com.obrora.extra.listener;

/** Called with the date picked in a DatePickerDialog; the month runs from 1 to 12. */
public interface OnDateSelectedListener {
    void onDateSelected(int year, int month, int day);
}
