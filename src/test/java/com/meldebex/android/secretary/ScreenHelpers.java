package com.meldebex.android.secretary;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.concurrent.Callable;

/** What the test classes do on a screen: read a text, type into a field, wait, list a spinner. */
final class ScreenHelpers {

	/**
	 * Static helpers only; never instantiated.
	 */
	private ScreenHelpers() {
	}

	/**
	 * The view under the id must be a TextView or subclass; a missing id throws instead of
	 * returning an empty string.
	 */
	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * Same as above, searching inside one view such as a list row or a dialog rather than the
	 * whole screen.
	 */
	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** Touches the field (its listener picks the known value), focuses it and types. */
	static void type(Activity a, int id, String text) {
		EditText et = (EditText) a.findViewById(id);
		long now = SystemClock.uptimeMillis();
		// The touch has to come before setText, so the field's touch listener has run by the time
		// its text watcher sees the new text.
		et.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
		et.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
		et.requestFocus();
		et.setText(text);
	}

	/** Runs the main looper until the condition holds, for ten seconds at most. */
	static void await(Callable<Boolean> condition) throws Exception {
		// 100 rounds of 100 ms give the ten-second limit. The looper is idled before each check,
		// so a condition already met passes without sleeping.
		for (int i = 0; i < 100; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			Thread.sleep(100);
		}
		throw new AssertionError("timed out");
	}

	/** The spinner's entries, comma separated. */
	static String entries(Spinner sp) {
		StringBuilder sb = new StringBuilder();
		// An empty spinner gives "".
		for (int i = 0; i < sp.getCount(); i++) {
			sb.append(i > 0 ? "," : "").append(sp.getItemAtPosition(i));
		}
		return sb.toString();
	}
}
