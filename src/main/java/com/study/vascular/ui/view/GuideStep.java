package com.study.vascular.ui.view;

import android.view.View;

/** One image of a guide overlay and where it goes (offsets in dp). */
public class GuideStep {
    final GuideView.Direction direction;
    final View view;
    final int offsetX;
    final int offsetY;

    public GuideStep(GuideView.Direction direction, View view, int offsetX, int offsetY) {
        this.direction = direction;
        this.view = view;
        this.offsetX = offsetX;
        this.offsetY = offsetY;
    }
}
