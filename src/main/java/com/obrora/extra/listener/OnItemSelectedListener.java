package com.obrora.extra.listener;

import com.obrora.extra.dialog.PickerDialog;

/** Called with the item picked in a PickerDialog and its index in the data list. */
public interface OnItemSelectedListener<T> {
    void onItemSelected(PickerDialog<T> dialog, T item, int index);
}
