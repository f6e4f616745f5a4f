/*
 * Hands the images picked on the feedback screen to QuestionAdviceActivity as files, allows up to
 * four, and sizes each thumbnail like the add button.
 */
package com.study.vascular.ui.fragment;

import android.widget.ImageView;
import android.widget.LinearLayout;

import com.study.vascular.ui.activity.QuestionAdviceActivity;

import java.io.File;

/**
 * The screenshots attached to a feedback.
 */
public class QuestPrintScreenFragment extends AbsSelectImageListFragment
        implements QuestionAdviceActivity.ScreenshotSource {

    @Override
    public File[] getFiles() {
        // Builds one File per entry in imagePaths, in the same order; an empty selection gives an
        // empty array.
        File[] files = new File[imagePaths.size()];
        for (int i = 0; i < files.length; i++) {
            files[i] = new File(imagePaths.get(i));
        }
        return files;
    }

    @Override
    protected void onInitViews() {
    }

    @Override
    public int getMaxImageCount() {
        return 4;
    }

    @Override
    protected void styleAddButton(ImageView ivAdd) {
    }

    @Override
    protected LinearLayout.LayoutParams createItemLayoutParams() {
        // Items are square at the add button's width; e.g. a width of 80 gives 80x80 with a 10 px
        // right margin.
        int size = mIvAdd.getLayoutParams().width;
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
        params.rightMargin = size / 8;
        return params;
    }
}
