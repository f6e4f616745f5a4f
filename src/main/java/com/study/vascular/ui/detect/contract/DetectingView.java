/*
 * Drawing calls take thread-safe sample lists with a rate; the other calls report a measurement's
 * timeout, whether the data suffice, and the save outcome.
 */
package com.study.vascular.ui.detect.contract;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * What DetectingPresenter asks the measuring screen to show.
 */
public interface DetectingView {
    void drawEcg(CopyOnWriteArrayList<Double> data, double rate);

    void drawPpg(CopyOnWriteArrayList<Double> data, double rate);

    void onTimeout();

    void onDataReady();

    void onDataInsufficient();

    void onSaveComplete();

    void onSaveFailed();
}
