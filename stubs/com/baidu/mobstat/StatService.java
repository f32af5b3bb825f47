/*
 * Stand-in for com.baidu.mobstat.StatService (Baidu Mobile Statistics SDK): small working replacement
 * written for this project. It only logs the calls; nothing is sent anywhere.
 */
package com.baidu.mobstat;

import android.content.Context;
import android.util.Log;

public class StatService {

	private static final String TAG = "StatService";

	public static void onResume(Context context) {
		Log.d(TAG, "onResume " + context.getClass().getName());
	}

	public static void onPause(Context context) {
		Log.d(TAG, "onPause " + context.getClass().getName());
	}

	public static void onEvent(Context context, String eventId, String label) {
		Log.d(TAG, "onEvent " + eventId + " " + label + " (" + context.getClass().getName() + ")");
	}
}
