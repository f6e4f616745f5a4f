package com.study.vascular.ui.fragment;

import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.List;

/**
 * The photos of a hospital diagnosis.
 */
public class TreatResultImageFragment extends AbsSelectImageListFragment {

    public List<String> getSelectedPhotos() {
        return imagePaths;
    }

    @Override
    protected void getPermissionRationale() {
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
