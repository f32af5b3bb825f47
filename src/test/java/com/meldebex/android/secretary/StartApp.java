/*
 * Runs the app the way the Android system would start it, printing each screen it reaches, for a
 * person to read instead of asserting anything. It starts the web service replacement and points
 * soap.endpoint at it. It then launches the splash activity by class name and follows each
 * activity that the current screen starts, up to ten screens. After each screen it prints every
 * visible non-empty text, and the texts of any dialog still showing.
 */
package com.meldebex.android.secretary;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import webservice.SecretaryWebService;

/**
 * The start command (README): starts the web service replacement, runs the manifest's launcher activity as the Android system
 * would, starts each activity it asks for in turn, and prints each screen's texts.
 * Not part of the test run: `mvn -B -q test -Dtest=StartApp`.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		SecretaryWebService service = SecretaryWebService.start(0);
		System.setProperty("soap.endpoint", service.getUrl());
		System.out.println("web service replacement: " + service.getUrl());
		Intent next = new Intent(Intent.ACTION_MAIN).setClassName("com.meldebex.android.secretary",
				"com.meldebex.android.secretary.load");
		// Stops when a screen starts no other activity, or after ten screens, so a screen that
		// keeps starting others cannot loop forever.
		for (int screens = 0; next != null && screens < 10; screens++) {
			@SuppressWarnings("unchecked")
			Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
			Activity activity = Robolectric.buildActivity(cls, next).setup().get();
			next = null;
			// Waits up to 40 rounds of 100 ms, idling the main looper, for the screen to ask for
			// the next activity. Setting next to null first ends the outer loop if none comes.
			for (int i = 0; i < 40 && next == null; i++) {
				shadowOf(Looper.getMainLooper()).idle();
				next = shadowOf(activity).getNextStartedActivity();
				if (next == null) {
					Thread.sleep(100);
				}
			}
			System.out.println("== " + cls.getSimpleName());
			print(activity.getWindow().getDecorView());
			// The latest dialog can come from an earlier screen, so it is printed only while it is
			// still showing.
			Dialog dialog = ShadowDialog.getLatestDialog();
			if (dialog != null && dialog.isShowing()) {
				System.out.println("  [dialog]");
				print(dialog.getWindow().getDecorView());
			}
		}
		service.stop();
	}

	private static void print(View view) {
		// A view that is not visible is skipped together with all of its children.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0
				&& view.getGlobalVisibleRect(new Rect())) {
			System.out.println("  " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				print(group.getChildAt(i));
			}
		}
	}
}
