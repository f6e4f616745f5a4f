package com.study.vascular.ui.recycler;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.recyclerview.widget.DividerItemDecoration;

/**
 * Draws the divider drawable below every row of a vertical list.
 */
public class ListItemDecoration extends DividerItemDecoration {

    public ListItemDecoration(Context context, Drawable divider) {
        super(context, VERTICAL);
        setDrawable(divider);
    }
}
