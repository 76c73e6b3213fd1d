package com.ei.controls.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ei.preferences.EIPreferences;

/**
 * Wrapper around the BroadcastReceiver class that automatically detects the
 * state of the app and calls the appropriate method
 */
public abstract class EIBroadcastReceiver extends BroadcastReceiver {

	public EIBroadcastReceiver() {
	}

	/**
	 * The choice is made for each broadcast from EIPreferences, so one receiver can act
	 * differently depending on when it fires.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		// Exactly one of the two abstract handlers runs for each broadcast.
		if (EIPreferences.isInForeground()) {
			onReceiveInForeground(context, intent);
		} else {
			onReceiveInBackground(context, intent);
		}
	}

	/**
	 * 
	 * Called instead of
	 * {@link BroadcastReceiver#onReceive(Context, Intent)} when the application
	 * is in the foreground.
	 * 
	 * @see BroadcastReceiver#onReceive(Context, Intent)
	 * @see EIBroadcastReceiver#onReceiveInBackground(Context, Intent)
	 */
	public abstract void onReceiveInForeground(Context context, Intent intent);

	/**
	 * 
	 * Called instead of
	 * {@link BroadcastReceiver#onReceive(Context, Intent)} when the application
	 * is not in the foreground.
	 * 
	 * @see BroadcastReceiver#onReceive(Context, Intent)
	 * @see EIBroadcastReceiver#onReceiveInForeground(Context, Intent)
	 */
	public abstract void onReceiveInBackground(Context context, Intent intent);
}
