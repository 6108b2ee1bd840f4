/*
 * A broadcast receiver that reacts only to the com.comics.action.timing.task action by asking its
 * ScheduleTaskManager to reschedule; other actions are ignored.
 */
package com.nornedex.comics.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.nornedex.comics.utils.Logger2;

public class ScheduleTaskDispatcher extends BroadcastReceiver {

    private ScheduleTaskManager taskManager;

    /**
     * The context argument is not kept; only the manager is stored.
     */
    public ScheduleTaskDispatcher(Context context, ScheduleTaskManager taskManager) {
        this.taskManager = taskManager;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Logger2.e("ScheduleTaskDispatcher", "ScheduleTaskDispatcher==onReceive intent = " + intent.getAction());
        String action = intent == null ? null : intent.getAction();
        // Calling equals on the literal keeps a null action from throwing.
        if ("com.comics.action.timing.task".equals(action)) {
            dispatchTask();
        }
    }

    private void dispatchTask() {
        taskManager.rescheduleIfSupported();
    }
}
