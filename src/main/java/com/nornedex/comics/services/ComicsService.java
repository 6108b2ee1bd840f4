/*
 * A started service that owns a ScheduleTaskManager for its lifetime and tries to keep itself
 * running. onCreate starts the manager, onStartCommand returns START_STICKY so the system may
 * recreate the service after killing it, and onDestroy stops the manager and then starts the
 * service again. startAlarm adds a repeating wakeup alarm that sends the service intent every two
 * hours, first about one second after the call.
 */
package com.nornedex.comics.services;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.SystemClock;

import com.nornedex.comics.utils.Logger2;

public class ComicsService extends Service {

    private ScheduleTaskManager taskManager;

    @Override
    public void onCreate() {
        Logger2.e("ComicsService", "service onCreate");
        super.onCreate();
        // The application context keeps the receiver registration independent of any activity.
        taskManager = new ScheduleTaskManager(getApplicationContext());
        taskManager.start();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind; the service only runs when started.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Logger2.e("ComicsService", "service onStartCommand==intent==" + intent + ",flags=" + flags + ",startId=" + startId);

        return START_STICKY;
    }


    @Override
    public void onDestroy() {
        Logger2.e("ComicsService", "service onDestroy");
        super.onDestroy();
        // Stopping comes before the restart so this manager's receiver and alarm are released
        // before the new instance's onCreate registers fresh ones.
        taskManager.stop();
        restartSelf();
    }

    private void restartSelf(){
        try {
            Logger2.e("ComicsService", "service startSelf()");
            Intent intent = new Intent(getApplicationContext(), ComicsService.class);
            startService(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The intent and request code 0 are the same on every call, so getService returns a matching
     * PendingIntent and setRepeating replaces the earlier alarm instead of adding one.
     */
    public static final synchronized void startAlarm(Context context) {
        try {
            Logger2.e("ComicsService", "service startAlarmForService()");
            Intent serviceIntent = new Intent();
            serviceIntent.setClass(context, ComicsService.class);
            serviceIntent.setAction("com.comics.action.DAEMON_SERVICE");
            PendingIntent pendingIntent = PendingIntent.getService(context, 0, serviceIntent, 0);
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            // Interval is 2*60*60*1000 = 7,200,000 ms, two hours; ELAPSED_REALTIME_WAKEUP wakes
            // the device when it fires.
            alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + 1000, 2*60*60*1000, pendingIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
