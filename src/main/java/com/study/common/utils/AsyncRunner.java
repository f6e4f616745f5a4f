package com.study.common.utils;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * The app's background executor; {@code INSTANCE} and {@code executor} are the same one.
 */
public class AsyncRunner {
    public static final Executor executor = Executors.newCachedThreadPool();
    public static final Executor INSTANCE = executor;
}
