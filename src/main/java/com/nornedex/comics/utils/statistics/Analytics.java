/*
 * Forwards event ids to MxStatisticsAgent, with no parameters, one key and value, or a map, and
 * offers one shared background thread for other work.
 */
package com.nornedex.comics.utils.statistics;

import com.jalmelio.sdk.statistics.MxStatisticsAgent;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The app's events, handed on to the statistics library.
 */
public class Analytics {

    /**
     * One worker thread runs submitted tasks one at a time in submission order; it is never shut
     * down.
     */
    private static final ExecutorService background = Executors.newSingleThreadExecutor();

    public static void onEvent(String eventId) {
        MxStatisticsAgent.onEvent(eventId);
    }

    public static void onEvent(String eventId, String key, String value) {
        MxStatisticsAgent.onEvent(eventId, key, value);
    }

    public static void onEvent(String eventId, Map<String, String> params) {
        // The copy keeps later changes to the caller's map from reaching the agent and preserves
        // the source map's iteration order.
        MxStatisticsAgent.onEvent(eventId, new LinkedHashMap<>(params));
    }

    /** Runs the work on the statistics' own background thread. */
    public static void runInBackground(Runnable work) {
        background.execute(work);
    }
}
