/*
 * A round label button added to the activity's decor view at the bottom right, outside the content
 * layout. show attaches it once and release detaches it, so a later show can attach it again.
 */
package com.study.vascular.ui.view;

import android.app.Activity;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.study.vascular.R;

/** A round button floating over the activity's window, bottom right (the report's "waves"). */
public class FloatingView extends TextView {
    private final Activity activity;

    public FloatingView(Activity activity) {
        super(activity);
        this.activity = activity;
        setText(R.string.floating_wave);
        setGravity(Gravity.CENTER);
        setTextColor(0xFFFFFFFF);
        setBackgroundResource(R.drawable.bg_floating_view);
    }

    public void show() {
        if (getParent() == null) {
            // A 56 dp square; e.g. a density of 3 gives 168 px, with a 56 px right margin and a
            // 168 px bottom margin.
            int size = (int) (56 * getResources().getDisplayMetrics().density);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(size, size, Gravity.END | Gravity.BOTTOM);
            params.setMargins(0, 0, size / 3, size);
            ((ViewGroup) activity.getWindow().getDecorView()).addView(this, params);
        }
    }

    public void release() {
        // Removes the view only while it is attached, so calls after the first do nothing.
        if (getParent() != null) {
            ((ViewGroup) getParent()).removeView(this);
        }
    }
}
