/*
 * Extends the message dialog with optional check-box options and with builder setters for the
 * message, line spacing, negative button and type. Builder setters write straight into the
 * dialog's fields. onViewCreated adds one CheckBox per option to the content area, but only when
 * the type is 5 and options were given. onConfirm reads those boxes back by index before the
 * dialog dismisses.
 */
package com.obrora.extra.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;

import java.util.ArrayList;
import java.util.List;

/**
 * Message dialog with positive/negative buttons; type 5 adds a list of check-box options whose
 * checked indexes are reported when the positive button is pressed.
 */
public class CommonDialog extends MessageDialog {
    /**
     * Only the value 5 changes behaviour here: it turns on the check-box options.
     */
    private int dialogType;
    private String[] options;
    private OnOptionsCheckedListener optionsListener;
    /**
     * Filled in option order in onViewCreated, so a box's index equals its option's index in
     * options.
     */
    private final List<CheckBox> optionBoxes = new ArrayList<>();

    public interface OnOptionsCheckedListener {
        void onOptionsChecked(List<Integer> checked);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (dialogType == 5 && options != null) {
            for (String option : options) {
                CheckBox box = new CheckBox(getActivity());
                box.setText(option);
                contentContainer.addView(box);
                optionBoxes.add(box);
            }
        }
    }

    @Override
    protected void onConfirm(View v) {
        // A set listener gets the indexes of the checked boxes, e.g. [0, 2] when the first and
        // third of three are checked. It gets an empty list when none are checked or no boxes were
        // built.
        if (optionsListener != null) {
            List<Integer> checked = new ArrayList<>();
            for (int i = 0; i < optionBoxes.size(); i++) {
                if (optionBoxes.get(i).isChecked()) {
                    checked.add(i);
                }
            }
            optionsListener.onOptionsChecked(checked);
        }
        // Runs after the options are reported; it dismisses and then calls the positive listener.
        super.onConfirm(v);
    }

    public static class Builder extends MessageDialog.Builder<CommonDialog, Builder> {
        public Builder(Context context) {
            super(context, new CommonDialog());
        }

        public Builder setMessageText(String message) {
            dialog.message = message;
            return this;
        }

        /**
         * Passed on to TextView.setLineSpacing: extra pixels plus a multiplier of the normal line
         * height.
         */
        public Builder setLineSpacing(float add, float mult) {
            dialog.lineAdd = add;
            dialog.lineMult = mult;
            return this;
        }

        public Builder setNegativeText(int textRes) {
            dialog.negativeText = context.getString(textRes);
            return this;
        }

        /**
         * True hides the cancel button.
         */
        public Builder setSingleButton(boolean single) {
            dialog.singleButton = single;
            return this;
        }

        public Builder setNegativeListener(View.OnClickListener listener) {
            dialog.negativeListener = listener;
            return this;
        }

        public Builder setDialogType(int type) {
            dialog.dialogType = type;
            return this;
        }

        public Builder setOptions(String[] options) {
            dialog.options = options;
            return this;
        }

        public Builder setOnOptionsCheckedListener(OnOptionsCheckedListener listener) {
            dialog.optionsListener = listener;
            return this;
        }
    }
}
