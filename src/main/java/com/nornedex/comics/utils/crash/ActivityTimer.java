/*
 * Measures how long the app's activities stay started, as one total per visible session, and
 * records the last resumed activity for crash reports. onActivityStarted stamps a start time keyed
 * by simple class name, onActivityStopped adds the elapsed time to activeTime, and
 * onActivityDestroyed sends the total to Analytics once no activity is started. A configuration
 * change sets keepTotal, so the next start keeps the running total instead of zeroing it.
 */
package com.nornedex.comics.utils.crash;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.SystemClock;

import com.nornedex.comics.utils.statistics.Analytics;

import java.util.HashMap;
import java.util.Map;

public class ActivityTimer implements Application.ActivityLifecycleCallbacks {

    /**
     * Keyed by simple class name, so two started instances of one activity class share an entry,
     * and the second start overwrites the first start's time.
     */
    private Map<String, Long> startTimes = new HashMap<String, Long>();
    private long activeTime;
    private boolean keepTotal;

    /**
     * Clears any leftover start times after registering.
     */
    public void registerCallbacks(Application app) {
        app.registerActivityLifecycleCallbacks(this);
        startTimes.clear();
    }


    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
        if (startTimes == null) {
            startTimes = new HashMap<String, Long>();
        }
        // A start while nothing else is started begins a new session with activeTime 0, unless a
        // configuration change has just destroyed an activity.
        if (startTimes.isEmpty() && !keepTotal) {
            activeTime = 0;
        }
        keepTotal = false;
        // elapsedRealtime keeps counting through deep sleep and ignores wall-clock changes.
        startTimes.put(activity.getClass().getSimpleName(), SystemClock.elapsedRealtime());
    }

    @Override
    public void onActivityResumed(Activity activity) {
        LastActivityStore.saveLastActivity(activity);
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // E.g. started at 10_000 ms and stopped at 13_500 ms adds 3_500 to activeTime.
        if (startTimes != null && startTimes.containsKey(activity.getClass().getSimpleName())) {
            activeTime += SystemClock.elapsedRealtime()
                    - startTimes.get(activity.getClass().getSimpleName());
            startTimes.remove(activity.getClass().getSimpleName());
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // Reports only when nothing is started and some time was counted; activeTime is reset
        // here, so a further destroy does not report the same total again.
        if (activity.isChangingConfigurations()) {
            // A destroy caused by a configuration change is not counted; the flag carries the
            // total across the recreated activity's start.
            keepTotal = true;
            return;
        }
        if (startTimes != null && startTimes.isEmpty() && activeTime > 0) {
            Analytics.onEvent("Trace_activetime_MLY", "time", String.valueOf(activeTime));
            activeTime = 0;
        }

    }

}
