/*
 * Builder that fills a NumberPickerDialog directly while chaining. It keeps only the selected item
 * aside until build turns it into an index.
 */
package com.obrora.extra.dialog;

import android.app.Activity;

import com.obrora.extra.listener.OnItemSelectedListener;

import java.util.List;

/** Picks one number from a list, shown with its unit. */
public class NumberPickerDialog<T> extends PickerDialog<T> {
    public static class Builder<T> {
        private final Activity activity;
        private final NumberPickerDialog<T> dialog = new NumberPickerDialog<>();
        /**
         * Held here because the data list may be set after it; build matches it by equals through
         * indexOf.
         */
        private T selectedItem;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder<T> setTitle(int titleRes) {
            dialog.title = activity.getString(titleRes);
            return this;
        }

        public Builder<T> setData(List<T> data) {
            dialog.data = data;
            return this;
        }

        public Builder<T> setUnit(String unit) {
            dialog.unit = unit;
            return this;
        }

        public Builder<T> setSelectedItem(T item) {
            selectedItem = item;
            return this;
        }

        public Builder<T> setOnItemSelectedListener(OnItemSelectedListener<T> listener) {
            dialog.listener = listener;
            return this;
        }

        public NumberPickerDialog<T> build() {
            // For data [10, 20, 30], item 20 gives index 1. An item not in the list, or none set,
            // gives indexOf -1, so the wheel starts at 0.
            dialog.selectedIndex = Math.max(0, dialog.data.indexOf(selectedItem));
            return dialog;
        }
    }
}
