/*
 * A plain ScrollView with only the constructor used when inflating it from layout XML.
 */
package com.study.vascular.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/** The report's scroll container. */
public class ScrollChangedView extends ScrollView {
    public ScrollChangedView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
