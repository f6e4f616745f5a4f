package com.study.vascular.model.sensor.profile;

import java.util.ArrayList;
import java.util.List;

/**
 * Profile data of the phone's health data: the app collects none.
 */
public class ProfileTaskFactory {
    public static List<Runnable> getTasks() {
        return new ArrayList<>(0);
    }
}
