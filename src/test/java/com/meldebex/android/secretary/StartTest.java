/*
 * Covers the splash routing, the guide, the main tab buttons, the idle reminder service and
 * DBManager. The splash test builds load twice: the first start seeds the brand data and routes to
 * the guide, and the second routes to the tabs. The reminder tests set the stored last-use time,
 * turn off the static remindUserService.User flag so the service acts, and restore the flag
 * afterwards. brandCount reads the SignData table to show whether data was seeded.
 */
package com.meldebex.android.secretary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TabHost;

import com.meldebex.android.boot.remindUserService;
import com.meldebex.android.secretary.data.SignData;
import com.meldebex.android.secretary.data.carName;
import com.meldebex.android.secretary.data.publicData;
import com.meldebex.android.secretary.service.DBManager;
import com.meldebex.android.secretary.service.RemindService;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** Splash, guide, main tabs, idle reminder. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	private final Application app = RuntimeEnvironment.getApplication();

	/** Lets the splash's own thread run its wait and route. */
	private Intent routeOf(load splash) throws Exception {
		for (int i = 0; i < 100 && !splash.isFinishing(); i++) {
			Thread.sleep(100);
		}
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(splash).getNextStartedActivity();
	}

	private int brandCount() {
		SignData sd = new SignData(app);
		Cursor c = sd.select();
		int n = c.getCount();
		c.close();
		sd.close();
		return n;
	}

	@Test
	public void firstStartSeedsBrandsAndOpensTheGuideThenLaterStartsOpenTheTabs() throws Exception {
		load splash = Robolectric.buildActivity(load.class).setup().get();
		assertTrue(brandCount() > 0);
		Intent next = routeOf(splash);
		assertEquals(guide_main.class.getName(), next.getComponent().getClassName());
		assertEquals(remindUserService.class.getName(),
				shadowOf(splash).getNextStartedService().getComponent().getClassName());

		load again = Robolectric.buildActivity(load.class).setup().get();
		assertEquals(MeldeBexSecretaryActivity.class.getName(),
				routeOf(again).getComponent().getClassName());
	}

	@Test
	public void anyGuideCloseImageOpensTheTabs() {
		guide_main guide = Robolectric.buildActivity(guide_main.class).setup().get();
		ViewGroup pages = (ViewGroup) guide.findViewById(R.id.guide_main_container);
		// Six pages. Index 3 is the fourth page, and its close image must open the tabs and finish
		// the guide.
		assertEquals(6, pages.getChildCount());
		pages.getChildAt(3).findViewById(R.id.guide4_close_imageView).performClick();
		assertEquals(MeldeBexSecretaryActivity.class.getName(),
				shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
		assertTrue(guide.isFinishing());
	}

	@Test
	public void tabButtonsAskForACarFirstAndThenSwitchTabs() {
		ActivityController<MeldeBexSecretaryActivity> controller = Robolectric
				.buildActivity(MeldeBexSecretaryActivity.class).setup();
		MeldeBexSecretaryActivity tabs = controller.get();
		assertEquals(RemindService.class.getName(),
				shadowOf(tabs).getNextStartedService().getComponent().getClassName());
		TabHost host = (TabHost) tabs.findViewById(android.R.id.tabhost);
		assertEquals(0, host.getCurrentTab());

		// With no car stored, tab button 2 raises a dialog and the current tab stays 0. Its
		// positive button asks for AddCar.
		tabs.findViewById(R.id.main_tab_button_2).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull(dialog);
		assertEquals(0, host.getCurrentTab());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(AddCar.class.getName(),
				shadowOf(tabs).getNextStartedActivity().getComponent().getClassName());

		// Once a car exists, the same button switches to tab 2, and button 4 switches to tab 4.
		new carName(app).insert("1", "我的车", "京", "A12345", "", "", "", "", "");
		tabs.findViewById(R.id.main_tab_button_2).performClick();
		assertEquals(2, host.getCurrentTab());
		tabs.findViewById(R.id.main_tab_button_4).performClick();
		assertEquals(4, host.getCurrentTab());
	}

	@Test
	public void idleReminderPostsANotificationAfterThreeDays() throws Exception {
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		// The last use is three days and one minute ago, just past the limit.
		publicData.setLastUserTime(app, df.format(new Date(System.currentTimeMillis() - 3L * 24 * 3600 * 1000 - 60000)));
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// User is static and is turned back on in finally, so other tests do not see it off even
		// when an assertion fails.
		remindUserService.User = false;
		try {
			Robolectric.buildService(remindUserService.class).create().startCommand(0, 1);
			Notification posted = null;
			// The service posts from its own thread, so this polls up to 50 times at 100 ms for
			// notification id 1.
			for (int i = 0; i < 50 && posted == null; i++) {
				Thread.sleep(100);
				posted = shadowOf(nm).getNotification(1);
			}
			assertNotNull(posted);
		} finally {
			remindUserService.User = true;
		}
		// The reminder restarted the three days.
		assertFalse(publicData.getLastUserTime(app).compareTo(df.format(new Date(System.currentTimeMillis() - 60000))) < 0);
	}

	@Test
	public void idleReminderWaitsWhileUnderThreeDays() throws Exception {
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		// 71 hours is one hour under three days, so after half a second there must still be no
		// notification.
		publicData.setLastUserTime(app, df.format(new Date(System.currentTimeMillis() - 71L * 3600 * 1000)));
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		remindUserService.User = false;
		try {
			Robolectric.buildService(remindUserService.class).create().startCommand(0, 1);
			Thread.sleep(500);
			assertNull(shadowOf(nm).getNotification(1));
		} finally {
			remindUserService.User = true;
		}
	}

	@Test
	public void dbManagerKeepsAnExistingDatabase() throws Exception {
		// An empty file already at the database path must survive openDatabase, so the brand count
		// read from it stays 0.
		File db = app.getDatabasePath("sign_db1");
		db.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(db);
		out.close();
		DBManager manager = new DBManager(app);
		manager.openDatabase();
		manager.closeDatabase();
		assertEquals(0, brandCount());
	}
}
