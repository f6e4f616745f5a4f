/*
 * Receives a tip text to show, or a call to clear it.
 */
package com.study.vascular.ui.callback;

public interface TipListener {
    void onTipChanged(String text);

    void onTipCleared();
}
