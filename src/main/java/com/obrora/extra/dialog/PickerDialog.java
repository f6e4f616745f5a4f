/*
 * Shows one WheelPicker of text labels built from the data and unit, and on confirm maps the
 * wheel's row back to the data item. Labels keep the data's order, so a wheel position is also an
 * index into data.
 */
package com.obrora.extra.dialog;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.obrora.extra.R;
import com.obrora.extra.WheelPicker;
import com.obrora.extra.listener.OnItemSelectedListener;

import java.util.ArrayList;
import java.util.List;

/**
 * A dialog with one wheel over a list of items, each shown with the unit after it; confirm reports
 * the item under the wheel.
 */
public class PickerDialog<T> extends BaseDialog {
    String title;
    String unit = "";
    List<T> data = new ArrayList<>();
    int selectedIndex;
    OnItemSelectedListener<T> listener;
    private WheelPicker<String> picker;

    @Override
    protected int getLayoutId() {
        return R.layout.ww_dialog_wheel_picker;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        titleText.setText(title);
        List<String> labels = new ArrayList<>();
        for (T item : data) {
            // Item 5 with unit "kg" reads "5kg"; with the default empty unit it is just the item's
            // text.
            labels.add(item + unit);
        }
        picker = new WheelPicker<>(getActivity());
        picker.setDataList(labels);
        // WheelPicker clamps this into the list, so an out-of-range index shows the nearest end.
        picker.setCurrentPosition(selectedIndex);
        contentContainer.addView(picker, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dpToPx(208f)));
    }

    @Override
    protected void onConfirm(View v) {
        int index = picker.getCurrentPosition();
        // On an empty list the wheel still reports 0, which this check keeps from being read.
        if (listener != null && index < data.size()) {
            listener.onItemSelected(this, data.get(index), index);
        }
        // Dismisses after notifying.
        super.onConfirm(v);
    }
}
