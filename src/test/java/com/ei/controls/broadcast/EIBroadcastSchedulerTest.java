/*
 * Tests EIBroadcastScheduler against Robolectric's alarm manager. Alarms keyed by the same intent,
 * and by an optional id, replace or cancel each other. When an alarm fires, an EIBroadcastReceiver
 * subclass is routed to its foreground or background handler according to whether an app screen is
 * showing. Each firing needs a scheduled alarm, so the test schedules again before each fire.
 */
package com.ei.controls.broadcast;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import com.ei.AppTestCase;
import com.ei.selfcare.controls.activities.SelfcarePermissionRequestActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class EIBroadcastSchedulerTest extends AppTestCase {

    /** A caller's receiver: each broadcast goes to the handler of the app's state. */
    public static class ReminderReceiver extends EIBroadcastReceiver {
        /**
         * The order in which the two handlers ran, each entry tagged with the intent's "what"
         * extra.
         */
        final List<String> calls = new ArrayList<>();

        @Override
        public void onReceiveInForeground(Context context, Intent intent) {
            calls.add("foreground " + intent.getStringExtra("what"));
        }

        @Override
        public void onReceiveInBackground(Context context, Intent intent) {
            calls.add("background " + intent.getStringExtra("what"));
        }
    }

    /**
     * An alarm is set, moved and cancelled, and when it fires its receiver acts by the app's state: in the
     * background once the app's screen is stopped, in the foreground again once it is back.
     */
    @Test
    public void alarmIsScheduledAndDispatchedByAppState() {
        Application application = RuntimeEnvironment.getApplication();
        ReminderReceiver receiver = new ReminderReceiver();
        // Stands for the caller's manifest declaration of its receiver.
        application.registerReceiver(receiver, new IntentFilter(), Context.RECEIVER_NOT_EXPORTED);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) application.getSystemService(Context.ALARM_SERVICE));
        Intent intent = new Intent(application, ReminderReceiver.class).putExtra("what", "reminder");
        // One minute ahead, so the alarm is set in the future.
        long at = System.currentTimeMillis() + 60000;

        EIBroadcastScheduler.scheduleAlarm(intent, at);
        // Scheduling the same intent again replaces the first alarm, so only at + 1000 stays.
        EIBroadcastScheduler.scheduleAlarm(intent, at + 1000);
        // An alarm with id 7 is a separate alarm and is cancelled only with the same id, which
        // leaves the single alarm checked below.
        EIBroadcastScheduler.scheduleAlarm(intent, at, 7);
        EIBroadcastScheduler.cancelAlarm(intent, 7);
        assertEquals(1, alarms.getScheduledAlarms().size());
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
        assertEquals(at + 1000, alarm.triggerAtTime);
        // The pending intent behind the alarm is created immutable.
        assertTrue(shadowOf(alarm.operation).isImmutable());

        // A resumed screen makes the app count as being in the foreground.
        ActivityController<SelfcarePermissionRequestActivity> screen =
                Robolectric.buildActivity(SelfcarePermissionRequestActivity.class).setup();
        alarms.fireAlarm(alarm);
        // The broadcast is delivered on the main looper, so it is idled before the app's state
        // changes.
        shadowOf(Looper.getMainLooper()).idle();
        // Stopping the only screen puts the app in the background for the next firing.
        screen.pause().stop();
        // A new alarm is set before each firing so that peekNextScheduledAlarm has one to return.
        EIBroadcastScheduler.scheduleAlarm(intent, at);
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        shadowOf(Looper.getMainLooper()).idle();
        // Bringing the screen back restores foreground handling.
        screen.restart().start().resume();
        EIBroadcastScheduler.scheduleAlarm(intent, at);
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        shadowOf(Looper.getMainLooper()).idle();
        // The three firings went foreground, background, foreground, matching the screen's state
        // at each.
        assertEquals(Arrays.asList("foreground reminder", "background reminder", "foreground reminder"), receiver.calls);

        EIBroadcastScheduler.scheduleAlarm(intent, at);
        // cancelAlarm without an id removes the alarm set just above, leaving none.
        EIBroadcastScheduler.cancelAlarm(intent);
        assertTrue(alarms.getScheduledAlarms().isEmpty());
    }
}
