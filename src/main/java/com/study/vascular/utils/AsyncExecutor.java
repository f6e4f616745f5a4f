package com.study.vascular.utils;

import com.study.common.utils.AsyncRunner;

import java.util.concurrent.Executor;

/** The app's one background executor (see {@link AsyncRunner}). */
public class AsyncExecutor {
    public static final Executor TaskExecutor = AsyncRunner.executor;
    public static final Executor EXECUTOR = AsyncRunner.executor;
}
