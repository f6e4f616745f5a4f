package com.study.vascular.ui.callback;

/** What the home tab asks of its host about the measure-button tips. */
public interface HomeView {
    void clearReminder();

    void showNormalView();

    void showNoDetectRecord();

    void showDetectReminder(int days);
}
