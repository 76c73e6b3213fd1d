package com.ei.utils;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

/**
 * 
 * All tools functions to interact with keyboard.
 * 
 *
 */
public class KeyboardUtils {

	/** Hided the software keyboard. Use the current view or/and activity context.
	 * @param view The current view to get context.
	 */
	public static void hideKeyboard(View view) {
		hideKeyboard(view, view.getContext());
	}

	/** Hided the software keyboard. Use the current activity context.
	 * @param view The current view to get context.
	 * @param context The actual context. 
	 */
	public static void hideKeyboard(View view, Context context) {
		// The soft input mode is set only when the context is an Activity; the input method call
		// below runs for any context.
		if (context instanceof Activity) {
			((Activity) context).getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		}

		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		// The request uses the view's window token, which is null while the view is not attached
		// to a window.
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	/** Showed the software keyboard. Use the current view or/and activity context.
	 * @param view The current view to get context.
	 */
	public static void showKeyboard(View view) {
		showKeyboard(view, view.getContext());
	}

	/** Showed the software keyboard. Use the current activity context.
	 * @param view The current view to get context.
	 * @param context The actual context. 
	 */
	public static void showKeyboard(View view, Context context) {
		if (context instanceof Activity) {
			((Activity)context).getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		}
		InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Activity.INPUT_METHOD_SERVICE);
		// SHOW_IMPLICIT marks the request as not explicitly made by the user, so the system may
		// decline to show the keyboard.
		inputMethodManager.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
	}

}
