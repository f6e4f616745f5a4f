/*
 * Image picker for diagnosis photos that allows up to nine images, each a square at the add
 * button's width with an eighth of that width as right margin.
 */
package com.study.vascular.ui.fragment;

import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * The photos of a hospital diagnosis.
 */
public class TreatResultImageFragment extends AbsSelectImageListFragment {

    @Override
    protected void onInitViews() {
    }

    @Override
    public int getMaxImageCount() {
        return 9;
    }

    @Override
    protected void styleAddButton(ImageView ivAdd) {
    }

    @Override
    protected LinearLayout.LayoutParams createItemLayoutParams() {
        int size = mIvAdd.getLayoutParams().width;
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
        params.rightMargin = size / 8;
        return params;
    }
}
