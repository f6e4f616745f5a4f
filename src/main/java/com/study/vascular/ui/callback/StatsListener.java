package com.study.vascular.ui.callback;

/**
 * The statistics screen hears which time a period page shows.
 */
public interface StatsListener {

    void onStatsChanged(long time, int reportId);
}
