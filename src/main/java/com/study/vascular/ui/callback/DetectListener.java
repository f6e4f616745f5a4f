package com.study.vascular.ui.callback;

import com.study.vascular.persistence.bean.DetectResult;

/**
 * The measuring screen to its host: a saved result, or the failure state to show.
 */
public interface DetectListener {
    void onResultReady(DetectResult result);

    void onState(int state);
}
