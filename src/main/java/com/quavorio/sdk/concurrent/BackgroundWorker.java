/*
 * One shared cached pool: it creates threads as tasks need them and reuses idle ones, with no
 * upper bound on their number.
 */
package com.quavorio.sdk.concurrent;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** The SDK's background thread pool. */
public class BackgroundWorker {
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

    public static Executor getExecutor() {
        return EXECUTOR;
    }
}
