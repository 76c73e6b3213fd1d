package com.ei.controls.broadcast;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.ei.EIApplication;
import com.ei.compatibility.DeviceCapacities;
import com.ei.utils.Log;

/**
 * This class enables an easier way to schedule alarms
 */
public class EIBroadcastScheduler {

	/**
	 * Default request code, so calls without an id replace or cancel the same pending alarm.
	 */
	public static final int ALARM_ID = 205;

	/**
	 * Schedule an alarm to be triggered at the specified time
	 * 
	 * @param intent
	 * @param inMillis
	 */
	public static void scheduleAlarm(Intent intent, long inMillis) {
		scheduleAlarm(intent, inMillis, ALARM_ID);
	}

	/**
	 * Schedule an alarm to be triggered at the specified time
	 * 
	 * @param intent
	 * @param inMillis
	 * @param alarmId
	 */
	public static void scheduleAlarm(Intent intent, long inMillis, int alarmId) {
		Context context = EIApplication.getResourcesContext();
		AlarmManager alarmManager = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);
		// An existing PendingIntent for the same id and an equal intent is reused, so scheduling
		// again moves that alarm rather than adding another. From API 31 on, a target of 31 or
		// more must say whether it is mutable.
		PendingIntent alarmIntent = PendingIntent.getBroadcast(context, alarmId,
				intent, PendingIntent.FLAG_IMMUTABLE);
		// From KitKat on, set() may be batched and delayed, so setExact() is used to keep the
		// requested time.
		if (DeviceCapacities.isPostOrEqualsApi(Build.VERSION_CODES.KITKAT)) {
			// RTC_WAKEUP reads inMillis as wall-clock time since the epoch, not as a delay, and
			// wakes the device.
			alarmManager.setExact(AlarmManager.RTC_WAKEUP, inMillis, alarmIntent);
		} else {
			alarmManager.set(AlarmManager.RTC_WAKEUP, inMillis, alarmIntent);
		}

		Log.v("Register alarm " + intent.toString() + " when in millis " + inMillis);
	}

	/**
	 * Cancel a previously scheduled alarm. Its intent must be provided
	 * 
	 * @param intent
	 */
	public static void cancelAlarm(Intent intent) {
		cancelAlarm(intent, ALARM_ID);
	}

	/**
	 * Cancel a previously scheduled alarm. Its intent and id must be provided
	 * 
	 * @param intent
	 * @param alarmId
	 */
	public static void cancelAlarm(Intent intent, int alarmId) {
		Context context = EIApplication.getResourcesContext();
		AlarmManager alarmManager = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);
		// The id and an equal intent must match the ones used for scheduling, otherwise a
		// different PendingIntent is cancelled and the alarm still fires.
		PendingIntent alarmIntent = PendingIntent.getBroadcast(context, alarmId,
				intent, PendingIntent.FLAG_IMMUTABLE);
		alarmManager.cancel(alarmIntent);
		Log.v("Canceling alarm " + intent.toString());
	}
}
