/*
 * Checks the background schedule. Launching the home screen sets a repeating wake-up alarm every
 * two hours that starts ComicsService. The started service sets a repeating six-hour alarm for its
 * timing action, and a timing broadcast re-arms it. The alarm manager's shadow records every alarm
 * that is set, with its type, interval and pending intent.
 */
package com.nornedex.comics.services;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.nornedex.comics.home.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;

import stub.server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class ComicsServiceTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The shadow records the alarms set on the application's AlarmManager, and the assertions read
     * them from it.
     */
    private final ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));

    @Test
    public void homeStartSetsTheAlarmThatStartsTheServiceEveryTwoHours() {
        StubServer.start();
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
        // The home screen is destroyed before the check, so the alarm must outlive it.
        home.pause().stop().destroy();

        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertEquals(AlarmManager.ELAPSED_REALTIME_WAKEUP, alarm.getType());
        // 2 * 60 * 60 * 1000 is 7,200,000 ms, two hours.
        assertEquals(2 * 60 * 60 * 1000L, alarm.getIntervalMs());
        Intent start = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(ComicsService.class.getName(), start.getComponent().getClassName());

        // started by the alarm, the service arms its 6 h timing task; each timing broadcast re-arms it
        Robolectric.buildService(ComicsService.class, start).create().startCommand(0, 1);
        app.sendBroadcast(new Intent("com.comics.action.timing.task"));
        shadowOf(Looper.getMainLooper()).idle();
        // Exactly one alarm is scheduled after the broadcast, and it must repeat every 21,600,000
        // ms (6 * 60 * 60 * 1000) for the timing action.
        assertEquals(1, alarms.getScheduledAlarms().size());
        ShadowAlarmManager.ScheduledAlarm timing = alarms.getNextScheduledAlarm();
        assertEquals(6 * 60 * 60 * 1000L, timing.getIntervalMs());
        assertEquals("com.comics.action.timing.task", shadowOf(timing.operation).getSavedIntent().getAction());
    }
}
