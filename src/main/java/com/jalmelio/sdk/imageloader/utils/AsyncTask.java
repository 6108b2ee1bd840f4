/*
 * Subclasses keep the platform API; the executor only applies when a task is handed to it through
 * executeOnExecutor.
 */
package com.jalmelio.sdk.imageloader.utils;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * The platform's AsyncTask with the loader's own executor: two worker threads, so image loads run
 * two at a time and never wait behind the app's other tasks.
 */
public abstract class AsyncTask<Params, Progress, Result> extends android.os.AsyncTask<Params, Progress, Result> {

    /**
     * Tasks beyond two wait in the pool's unbounded queue.
     */
    public static final Executor DUAL_THREAD_EXECUTOR = Executors.newFixedThreadPool(2);
}
