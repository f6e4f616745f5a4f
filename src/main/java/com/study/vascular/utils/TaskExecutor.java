package com.study.vascular.utils;

import com.study.common.utils.AsyncRunner;

import java.util.concurrent.Executor;

/** The app's one background executor (see {@link AsyncRunner}). */
public class TaskExecutor {
    public static final Executor INSTANCE = AsyncRunner.executor;
}
