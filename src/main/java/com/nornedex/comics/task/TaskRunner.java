/*
 * Runs TaskAction objects away from the caller's thread by passing them to Bolts Task.call on a
 * shared cached thread pool. A null action is skipped, and the task completes with null.
 */
package com.nornedex.comics.task;

import com.nornedex.comics.utils.Logger2;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import bolts.Task;

public class TaskRunner {

    /**
     * Creates threads on demand and reuses idle ones, so tasks do not wait in a queue.
     */
    private static ExecutorService cachedPool = Executors.newCachedThreadPool();
    private static ExecutorService fixedPool = Executors.newFixedThreadPool(5);
    private static ExecutorService limitedPool = Executors.newFixedThreadPool(2);

    /**
     * Returns at once; an exception from execute is captured by the Bolts Task, which is not kept.
     */
    public static void runTask(final TaskAction action){
        try{
            // Hands the action to the task scheduler with the cached pool as executor.
            Task.call(new Callable<Object>() {
                @Override
                public Object call() {
                    if (action != null) {
                        Logger2.log("bolts tasks higher", "");
                        action.execute();
                    }
                    return null;
                }
            }, cachedPool);
        }catch (Throwable e){

        }
    }


}
