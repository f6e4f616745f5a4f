package com.obrora.extra.dialog;

import android.app.DialogFragment;
import android.app.FragmentManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obrora.extra.R;

/**
 * Base of the library's dialogs: a title, a content area and confirm/cancel buttons, taken from
 * the subclass's layout (ids ww_dialog_title, ww_dialog_content, ww_dialog_confirm,
 * ww_dialog_cancel).
 */
public abstract class BaseDialog extends DialogFragment {
    protected TextView titleText;
    protected LinearLayout contentContainer;

    protected abstract int getLayoutId();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(getLayoutId(), container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        titleText = view.findViewById(R.id.ww_dialog_title);
        contentContainer = view.findViewById(R.id.ww_dialog_content);
        view.findViewById(R.id.ww_dialog_confirm).setOnClickListener(this::onConfirm);
        view.findViewById(R.id.ww_dialog_cancel).setOnClickListener(v -> dismissAllowingStateLoss());
    }

    protected void onConfirm(View v) {
        dismissAllowingStateLoss();
    }

    protected int dpToPx(float dp) {
        return (int) (dp * getResources().getDisplayMetrics().density + 0.5f);
    }

    /** Shows the dialog unless it is already added, also after the host saved its state. */
    public void showSafely(FragmentManager manager, String tag) {
        if (!isAdded()) {
            manager.beginTransaction().add(this, tag).commitAllowingStateLoss();
        }
    }
}
