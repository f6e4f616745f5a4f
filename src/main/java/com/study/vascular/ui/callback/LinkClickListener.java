package com.study.vascular.ui.callback;

import android.text.TextPaint;
import android.text.style.ClickableSpan;

/**
 * A link inside a text: the subclass says what a click does; the colour comes from its own span.
 */
public abstract class LinkClickListener extends ClickableSpan {

    @Override
    public void updateDrawState(TextPaint ds) {
        ds.setUnderlineText(false);
    }
}
