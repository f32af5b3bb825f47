/*
 * Checks the update prompt that the main tabs raise, using the web service replacement the rule
 * starts before each test. A helper builds the tabs screen and polls for an alert dialog. One test
 * expects a dialog for a newer version and follows its download. The other marks the installed
 * version as current and expects no dialog.
 */
package com.meldebex.android.secretary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** The update check from the main tabs. */
@RunWith(RobolectricTestRunner.class)
public class ServiceTest {

	/**
	 * Each test gets its own running service and soap.endpoint property, and both are cleared
	 * after the test.
	 */
	@Rule
	public final WebServiceRule web = new WebServiceRule();

	/** Waits for the tabs' update check to come back. */
	private AlertDialog updateDialog() throws Exception {
		// setup() runs the activity's create, start and resume, which is where the update check
		// begins.
		Robolectric.buildActivity(MeldeBexSecretaryActivity.class).setup();
		// Polls up to 50 times with a 100 ms sleep each, so about five seconds. Each round idles
		// the main looper so that replies posted back to it get handled.
		for (int i = 0; i < 50; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (ShadowAlertDialog.getLatestAlertDialog() != null) {
				return ShadowAlertDialog.getLatestAlertDialog();
			}
			Thread.sleep(100);
		}
		// Null means no dialog appeared in that time. theLatestVersionGivesNoDialog relies on
		// this, so it waits the full five seconds.
		return null;
	}

	@Test
	public void aNewerVersionOffersItsDownload() throws Exception {
		AlertDialog dialog = updateDialog();
		assertNotNull(dialog);
		String message = ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
		assertTrue(message, message.contains("1.2"));
		// The positive button must start a view intent whose address ends with the apk named after
		// the offered version.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent download = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, download.getAction());
		assertTrue(download.getDataString().endsWith("secretary-1.2.apk"));
	}

	@Test
	public void theLatestVersionGivesNoDialog() throws Exception {
		PackageInfo info = shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName());
		// This must happen before updateDialog() builds the screen, so the check sees "1.2" as the
		// installed version.
		info.versionName = "1.2";
		assertNull(updateDialog());
	}
}
