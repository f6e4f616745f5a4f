package com.obrora.extra.dialog;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrora.extra.R;

/**
 * Title, message (links clickable), optional icon and one or two buttons: the body shared by the
 * library's message dialogs. Their builders fill the fields below.
 */
public class MessageDialog extends BaseDialog {
    CharSequence title;
    CharSequence message;
    CharSequence positiveText;
    CharSequence negativeText;
    boolean singleButton;
    int iconRes;
    float lineAdd;
    float lineMult = 1f;
    View.OnClickListener positiveListener;
    View.OnClickListener negativeListener;
    DialogInterface.OnDismissListener dismissListener;

    @Override
    protected int getLayoutId() {
        return R.layout.ww_dialog_message;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        titleText.setText(title);
        TextView messageText = view.findViewById(R.id.ww_dialog_message);
        messageText.setText(message);
        messageText.setVisibility(message == null ? View.GONE : View.VISIBLE);
        messageText.setLineSpacing(lineAdd, lineMult);
        messageText.setMovementMethod(LinkMovementMethod.getInstance());
        if (iconRes != 0) {
            ImageView icon = view.findViewById(R.id.ww_dialog_icon);
            icon.setImageResource(iconRes);
            icon.setVisibility(View.VISIBLE);
        }
        TextView confirm = view.findViewById(R.id.ww_dialog_confirm);
        if (positiveText != null) {
            confirm.setText(positiveText);
        }
        TextView cancel = view.findViewById(R.id.ww_dialog_cancel);
        if (negativeText != null) {
            cancel.setText(negativeText);
        }
        cancel.setVisibility(singleButton ? View.GONE : View.VISIBLE);
        cancel.setOnClickListener(v -> {
            dismissAllowingStateLoss();
            if (negativeListener != null) {
                negativeListener.onClick(v);
            }
        });
    }

    @Override
    protected void onConfirm(View v) {
        super.onConfirm(v);
        if (positiveListener != null) {
            positiveListener.onClick(v);
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (dismissListener != null) {
            dismissListener.onDismiss(dialog);
        }
    }
}
