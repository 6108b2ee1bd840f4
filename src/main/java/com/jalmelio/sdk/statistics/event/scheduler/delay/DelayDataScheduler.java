/*
 * DelayDataScheduler runs an hourly delayed-report window. schedule() sets two daily alarms that
 * send this service the start action at hour 1 and the stop action at hour 7. The start action
 * sets an hourly alarm that fires ReportIntentService with the delay-report action, and the stop
 * action rebuilds an identical PendingIntent to cancel it. The static sPollingIntent records, for
 * this process only, whether polling was started.
 */
package com.jalmelio.sdk.statistics.event.scheduler.delay;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Build;
import android.os.SystemClock;

import com.jalmelio.sdk.statistics.ReportIntentService;
import com.jalmelio.sdk.statistics.StatisticsConfig;

import java.util.Calendar;

/**
 * 每日1点启动每小时一次的延时数据上报轮询，每日7点停止该轮询。
 */
public class DelayDataScheduler extends IntentService {
    /**
     * Action strings matched in onHandleIntent; the daily alarms deliver them back to this
     * service.
     */
    public static final String ACTION_START_DELAY_POLLING = "statistics_action_start_delay_polling";
    public static final String ACTION_STOP_DELAY_POLLING = "statistics_action_stop_delay_polling";
    /**
     * Non-null from a successful start until the next stop; it is static, so every instance shares
     * it.
     */
    private static PendingIntent sPollingIntent;

    public DelayDataScheduler() {
        super("DelayDataScheduler");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Only the two polling actions do anything; a null intent is skipped.
        if (intent != null) {
            final String action = intent.getAction();
            switch (action) {
                case ACTION_START_DELAY_POLLING:
                    startDelayDataPolling();
                    break;
                case ACTION_STOP_DELAY_POLLING:
                    stopDelayDataPolling();
                    break;
            }
        }
    }

    /**
     * Calling this again rebuilds the same PendingIntents, so the new alarms replace the earlier
     * ones instead of adding more.
     */
    public void schedule() {
        scheduleStartDelayDataPolling();
        scheduleStopDelayDataPolling();
    }

    private void startDelayDataPolling() {
        Intent intent = new Intent(StatisticsConfig.getContext(), ReportIntentService.class);
        intent.setAction("statistics_action_report_delay");
        try {
            // Request code 0 with FLAG_UPDATE_CURRENT means repeat calls reuse one PendingIntent,
            // so the stop action can rebuild it to cancel the same alarm.
            sPollingIntent = PendingIntent.getService(StatisticsConfig.getContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            AlarmManager am = (AlarmManager) StatisticsConfig.getContext().getSystemService(ALARM_SERVICE);
            // API 19 and below get an inexact hourly alarm; newer levels use setRepeating.
            if (Build.VERSION.SDK_INT <= 19) {
                // The first trigger is the current elapsed time, so one report fires right away
                // and then about every hour while the device is awake or wakeable.
                am.setInexactRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime(), AlarmManager.INTERVAL_HOUR, sPollingIntent);
            } else {
                am.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime(), AlarmManager.INTERVAL_HOUR, sPollingIntent);
            }

        } catch (Exception ignored) {
        }
    }

    private void stopDelayDataPolling() {
        try {
            AlarmManager am = (AlarmManager) StatisticsConfig.getContext().getSystemService(ALARM_SERVICE);
            // Rebuilt from the same intent so the alarm is found even when the static field was lost.
            Intent intent = new Intent(StatisticsConfig.getContext(), ReportIntentService.class);
            intent.setAction("statistics_action_report_delay");
            am.cancel(PendingIntent.getService(StatisticsConfig.getContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT));
        } catch (Exception ignored) {
        }
        // Cleared even if cancel threw, so isPolling reports false after any stop.
        sPollingIntent = null;
    }

    /**
     * The first start fires after the gap to the next 01:00 and then repeats every 24 hours of
     * elapsed time since boot, not by wall-clock hour.
     */
    private void scheduleStartDelayDataPolling() {
        Intent intent = new Intent(StatisticsConfig.getContext(), DelayDataScheduler.class);
        intent.setAction(ACTION_START_DELAY_POLLING);
        try {
            PendingIntent pi = PendingIntent.getService(StatisticsConfig.getContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            AlarmManager am = (AlarmManager) StatisticsConfig.getContext().getSystemService(ALARM_SERVICE);
            if (Build.VERSION.SDK_INT <= 19) {
                am.setInexactRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + getNextSpecificHourIntervalSinceNow(1), AlarmManager.INTERVAL_DAY, pi);
            } else {
                am.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + getNextSpecificHourIntervalSinceNow(1), AlarmManager.INTERVAL_DAY, pi);
            }
            // If scheduling happens between 01:00 and 06:59, today's start alarm has already
            // passed, so polling begins now; at 03:15 the hour is 3 and polling starts.
            int now = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);

            if (1 <= now && now <= 6) {
                startDelayDataPolling();
            }
        } catch (Exception ignored) {
        }
    }

    private void scheduleStopDelayDataPolling() {
        Intent intent = new Intent(StatisticsConfig.getContext(), DelayDataScheduler.class);
        intent.setAction(ACTION_STOP_DELAY_POLLING);
        try {
            // The stop intent differs from the start intent only by its action, which is enough to
            // give it a separate PendingIntent even though both use request code 0.
            PendingIntent pi = PendingIntent.getService(StatisticsConfig.getContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            AlarmManager am = (AlarmManager) StatisticsConfig.getContext().getSystemService(ALARM_SERVICE);
            if (Build.VERSION.SDK_INT <= 19) {
                am.setInexactRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + getNextSpecificHourIntervalSinceNow(7), AlarmManager.INTERVAL_DAY, pi);
            } else {
                am.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + getNextSpecificHourIntervalSinceNow(7), AlarmManager.INTERVAL_DAY, pi);
            }
        } catch (Exception ignored) {
        }
    }


    /**
     * Returns the milliseconds until the next occurrence of specificHour:00:00.000. At 22:30 with
     * hour 1, today's 01:00 is already past, so one day is added and the result is 2.5 h, or
     * 9,000,000 ms. At exactly 01:00:00.000 the target is not before now, so the result is 0.
     */
    private long getNextSpecificHourIntervalSinceNow(int specificHour) {
        Calendar now = Calendar.getInstance();
        Calendar next = (Calendar) now.clone();
        next.set(Calendar.HOUR_OF_DAY, specificHour);
        next.set(Calendar.MINUTE, 0);
        next.set(Calendar.SECOND, 0);
        next.set(Calendar.MILLISECOND, 0);
        if (next.before(now)) {
            next.add(Calendar.DAY_OF_MONTH, 1);
        }
        return next.getTimeInMillis() - now.getTimeInMillis();
    }

    /**
     * This only reflects this process's static field; after a process restart it reads false even
     * if the alarm is still set.
     */
    public boolean isPolling() {
        return sPollingIntent != null;
    }

}
