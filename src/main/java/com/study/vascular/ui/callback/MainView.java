package com.study.vascular.ui.callback;

/**
 * The view of the Parse upload presenters. goal: 105 day summary, 106 result, 107 last of a
 * backlog of results.
 */
public interface MainView {
    void onUploadSuccess(int goal);

    void onUploadFailure(int goal);

    void onUploadSessionInvalid(int goal);
}
