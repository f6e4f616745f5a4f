package com.study.vascular.persistence.listener;

/** Whether a typed answer now lets the user go on. */
public interface AnswerChangeListener {
    void onAnswerStateChanged(boolean canGoNext);
}
