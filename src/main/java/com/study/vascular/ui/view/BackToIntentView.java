/*
 * A text chip attached straight to the activity's decor view, so it floats above whatever layout
 * the activity sets. show attaches it on first use and makes it visible. hide only makes it gone
 * and leaves it attached.
 */
package com.study.vascular.ui.view;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.study.vascular.R;

/**
 * A floating chip over the activity's window that takes the user back to the app that opened
 * this one.
 */
public class BackToIntentView extends TextView {
    private final Activity activity;

    public BackToIntentView(Activity activity) {
        super(activity);
        this.activity = activity;
        setText(R.string.back_to_intent);
        setBackgroundResource(R.drawable.bg_back_to_intent);
        // 8 dp in pixels; e.g. a density of 2.0 gives 16 px of padding on each side.
        int pad = (int) (8 * getResources().getDisplayMetrics().density);
        setPadding(pad, pad, pad, pad);
    }

    public void show() {
        // Attaching only while there is no parent lets show be called repeatedly without adding
        // the view twice, which ViewGroup.addView would reject.
        if (getParent() == null) {
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                    Gravity.START | Gravity.CENTER_VERTICAL);
            ((ViewGroup) activity.getWindow().getDecorView()).addView(this, params);
        }
        setVisibility(View.VISIBLE);
    }

    public void hide() {
        setVisibility(View.GONE);
    }
}
