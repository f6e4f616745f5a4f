/*
 * Builds an input dialog that adds a single-line EditText below the message and hands its trimmed
 * text to a listener on confirm. The confirm variant only forwards to ConfirmDialog.create.
 * onViewCreated reads the factory's fields, so they must be set before the view is created.
 */
package com.obrora.extra.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.View;
import android.widget.EditText;

import com.obrora.extra.R;
import com.obrora.extra.listener.OnInputDoneListener;

/** Ready-made simple dialogs: a one-line text input, and a confirmation. */
public class SimpleDialog extends MessageDialog {
    private String text;
    private String hint;
    private int maxLength;
    private OnInputDoneListener inputListener;
    private EditText input;

    public static SimpleDialog createInputDialog(Activity activity, String title, String text, String hint,
                                                 String confirmText, int maxLength, OnInputDoneListener listener) {
        SimpleDialog dialog = new SimpleDialog();
        dialog.title = title;
        dialog.text = text;
        dialog.hint = hint;
        // A null text keeps the layout's default confirm label.
        dialog.positiveText = confirmText;
        dialog.maxLength = maxLength;
        dialog.inputListener = listener;
        return dialog;
    }

    public static ConfirmDialog createConfirmDialog(Activity activity, String title, String message, View.OnClickListener confirm) {
        return ConfirmDialog.create(activity, title, message, confirm);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        input = new EditText(getActivity());
        // A fixed id lets the framework save and restore the typed text with the view hierarchy.
        input.setId(R.id.ww_dialog_input);
        input.setSingleLine();
        input.setHint(hint);
        // Limits typed and pasted text to maxLength characters.
        input.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
        // Set after the filter, so preset text longer than maxLength is cut as well.
        input.setText(text);
        contentContainer.addView(input);
    }

    @Override
    protected void onConfirm(View v) {
        // The dialog is dismissed and the positive listener runs before the text is handed on.
        // trim drops leading and trailing spaces.
        super.onConfirm(v);
        inputListener.onInputDone(input.getText().toString().trim());
    }
}
