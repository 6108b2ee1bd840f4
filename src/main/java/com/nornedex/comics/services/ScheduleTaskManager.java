/*
 * Runs a repeating six-hour broadcast alarm together with the receiver that handles it. start
 * registers the dispatcher for the timing action and schedules the alarm. Each delivery comes back
 * through rescheduleIfSupported, which on API 19 and up cancels the alarm and sets it again. stop
 * unregisters and cancels, so it must follow a start: without a registration, unregisterReceiver
 * throws IllegalArgumentException.
 */
package com.nornedex.comics.services;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.SystemClock;

import com.nornedex.comics.utils.Logger2;

public class ScheduleTaskManager {

    private Context context;
    private ScheduleTaskDispatcher dispatcher;

    public ScheduleTaskManager(Context context) {
        this.context = context;
        // The dispatcher keeps a reference back to this manager so each broadcast can reach
        // scheduleAlarm.
        dispatcher = new ScheduleTaskDispatcher(context, this);
    }

    public void start() {
        Logger2.e("ScheduleTaskManager", "ScheduleTaskManager start");
        registerReceiver();
        scheduleAlarm();
    }

    public void stop() {
        unregisterReceiver();
        cancelAlarm();
    }

    private void registerReceiver() {
        IntentFilter intentFilter = new IntentFilter("com.comics.action.timing.task");
        context.registerReceiver(dispatcher,intentFilter);
    }

    private void unregisterReceiver() {
        context.unregisterReceiver(dispatcher);
    }

    private void cancelAlarm() {
        try {
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            // A newly built PendingIntent with the same action and request code 0 matches the
            // scheduled one, which is how cancel finds it.
            alarmManager.cancel(createPendingIntent());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void scheduleAlarm() {
        PendingIntent pendingIntent = createPendingIntent();
        try {
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            alarmManager.cancel(pendingIntent);
            // 6*60*60*1000 = 21,600,000 ms, six hours, used as both the first delay and the
            // interval. ELAPSED_REALTIME does not wake the device, so an alarm that comes due
            // while asleep waits until it wakes.
            long TIMING_TASK = 6*60*60*1000L;
            // 进入系统任务队列里面，系统会自动选择合适的时机运行
            alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + TIMING_TASK, TIMING_TASK, pendingIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public PendingIntent createPendingIntent() {
        Intent i = new Intent();
        i.setAction("com.comics.action.timing.task");
        // Request code 0 and flags 0 make every call match the same broadcast PendingIntent for
        // this action.
        return PendingIntent.getBroadcast(context, 0, i, 0);
    }

    public boolean supportsTimingTask() {
        int sdkVersion = Build.VERSION.SDK_INT;
        // True from API 19 on; below that, deliveries leave the existing repeating alarm as it is.
        return sdkVersion >= 19;
    }

    public void rescheduleIfSupported() {
        // Re-setting moves the next firing to six hours after this delivery.
        if (supportsTimingTask()) {
            scheduleAlarm();
        }
    }
}
