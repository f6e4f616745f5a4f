package com.study.vascular.model.sensor.sport;

import com.study.vascular.model.sensor.Result;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * The sport data types collected from the phone's health data.
 */
public class SportTaskFactory {
    /**
     * Nothing runs on its own: the data is collected by {@link #collectTasks()}.
     */
    public static List<Runnable> getTasks() {
        return new ArrayList<>(0);
    }

    public static List<Callable<Result>> collectTasks() {
        return Result.collect("step");
    }
}
