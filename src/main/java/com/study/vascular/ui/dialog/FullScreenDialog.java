package com.study.vascular.ui.dialog;

import android.app.Dialog;
import android.content.Context;

/** A dialog without title or frame, on a translucent background, covering the whole screen. */
public class FullScreenDialog extends Dialog {

    public FullScreenDialog(Context context) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
    }
}
