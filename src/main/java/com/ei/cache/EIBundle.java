package com.ei.cache;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.ei.controls.activities.EIActivity;
import com.ei.controls.fragments.EIFragment;

import java.io.Serializable;

/**
 * EIBundle is used to save some data in the intent or the bundle to send them from one
 * activity to another one.
 * Any kind of Serializable data can be stored this way.
 */
public class EIBundle {

	/**
	 * Shared key for passing one Serializable through either Intent extras or fragment arguments.
	 */
	public static final String SINGLE_EXTRA = "single_extra";

	public static Bundle getSingleExtraBundle(Serializable singleExtra) {
		Bundle args = new Bundle();
		args.putSerializable(SINGLE_EXTRA, singleExtra);
		return args;
	}

	public static Serializable getSingleExtraFromFragment(EIFragment fragment) {
		final Bundle args = fragment.getArguments();
		if (args != null) {
			return args.getSerializable(SINGLE_EXTRA);
		}
		// A fragment with no arguments yields null, the same result as a missing key.
		return null;
	}

	public static Intent newIntentWithSingleExtra(Context context, Class<?> clazz, Serializable singleExtra) {
		final Intent i = new Intent(context, clazz);
		addSingleExtraToIntent(i, singleExtra);
		return i;
	}

	public static Intent addSingleExtraToIntent(Intent intent, Serializable singleExtra) {
		intent.putExtra(SINGLE_EXTRA, singleExtra);
		return intent;
	}

	public static Serializable getSingleExtraFromActivity(EIActivity activity) {
		final Intent intent = activity.getIntent();
		// Returns null when the key is absent.
		return intent.getSerializableExtra(SINGLE_EXTRA);
	}

}
