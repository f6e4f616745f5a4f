/*
 * Supplies the layout and view binding shared by the message dialogs. Builders and factories write
 * the package-private fields before the dialog is shown, and onViewCreated copies them into the
 * views once BaseDialog has found the title, content and buttons. Confirm and cancel both dismiss
 * first and then call their listener, and onDismiss forwards to an optional listener. Builder is
 * generic over the dialog and its own subclass type, so the shared setters return the subclass
 * builder for chaining.
 */
package com.obrora.extra.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.SpannableString;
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
    /**
     * 1 keeps normal line height when no spacing is set, since setLineSpacing(0, 1) changes
     * nothing.
     */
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
        // A null message hides the view, so no empty gap is left.
        messageText.setVisibility(message == null ? View.GONE : View.VISIBLE);
        messageText.setLineSpacing(lineAdd, lineMult);
        // Makes links in a spanned message respond to taps.
        messageText.setMovementMethod(LinkMovementMethod.getInstance());
        if (iconRes != 0) {
            ImageView icon = view.findViewById(R.id.ww_dialog_icon);
            icon.setImageResource(iconRes);
            icon.setVisibility(View.VISIBLE);
        }
        TextView confirm = view.findViewById(R.id.ww_dialog_confirm);
        // Without a text, the button keeps the layout's own label.
        if (positiveText != null) {
            confirm.setText(positiveText);
        }
        TextView cancel = view.findViewById(R.id.ww_dialog_cancel);
        if (negativeText != null) {
            cancel.setText(negativeText);
        }
        cancel.setVisibility(singleButton ? View.GONE : View.VISIBLE);
        // Replaces BaseDialog's cancel handler, which only dismissed, so the negative listener now
        // runs after the dismiss.
        cancel.setOnClickListener(v -> {
            dismissAllowingStateLoss();
            if (negativeListener != null) {
                negativeListener.onClick(v);
            }
        });
    }

    @Override
    protected void onConfirm(View v) {
        // Dismisses first, then notifies.
        super.onConfirm(v);
        if (positiveListener != null) {
            positiveListener.onClick(v);
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // The optional listener runs after the framework's own dismiss handling.
        super.onDismiss(dialog);
        if (dismissListener != null) {
            dismissListener.onDismiss(dialog);
        }
    }

    /** The setters that the message dialogs' builders share. */
    @SuppressWarnings("unchecked")
    public abstract static class Builder<D extends MessageDialog, B extends Builder<D, B>> {
        final Context context;
        final D dialog;

        /**
         * Package-private, so only builders in this package can create one, each passing the new
         * dialog it fills.
         */
        Builder(Context context, D dialog) {
            this.context = context;
            this.dialog = dialog;
        }

        public B setTitle(int titleRes) {
            dialog.title = context.getString(titleRes);
            // The unchecked cast holds as long as each subclass names itself as B, as the builders
            // here do.
            return (B) this;
        }

        public B setMessage(int messageRes) {
            dialog.message = context.getString(messageRes);
            return (B) this;
        }

        public B setMessage(CharSequence message) {
            dialog.message = message;
            return (B) this;
        }

        public B setSpannableMessage(SpannableString message) {
            dialog.message = message;
            return (B) this;
        }

        public B setPositiveText(int textRes) {
            dialog.positiveText = context.getString(textRes);
            return (B) this;
        }

        public B setCancelable(boolean cancelable) {
            // Applied to the dialog at once through DialogFragment.setCancelable rather than
            // stored.
            dialog.setCancelable(cancelable);
            return (B) this;
        }

        public B setPositiveListener(View.OnClickListener listener) {
            dialog.positiveListener = listener;
            return (B) this;
        }

        public B setOnDismissListener(DialogInterface.OnDismissListener listener) {
            dialog.dismissListener = listener;
            return (B) this;
        }

        /**
         * Returns the same instance on every call, so setters used after build still change that
         * dialog.
         */
        public D build() {
            return dialog;
        }
    }
}
