/*
 * Runs backup (SynchronousService) and restore (BindDown) from both settings screens against the
 * rule's web service. Each test compares the local car, spending and reminder tables as
 * fixed-order text dumps. A test registers and logs in a user, or writes an id directly, and fills
 * the tables through the data classes. run then clicks a screen button, confirms, builds the
 * started service by hand and waits for the screen's toast and for its progress dialog to close.
 * It then opens notice_dialog from the posted notification to read the result text. The server
 * side is read back through web.call of the download methods, or seeded through the upload methods
 * for restore-only cases.
 */
package com.meldebex.android.secretary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.AsyncTask;
import android.os.Looper;
import android.widget.TextView;

import com.meldebex.android.secretary.data.RemindData;
import com.meldebex.android.secretary.data.carName;
import com.meldebex.android.secretary.data.publicData;
import com.meldebex.android.secretary.data.spendData;
import com.meldebex.android.secretary.service.BindDown;
import com.meldebex.android.secretary.service.DBManager;
import com.meldebex.android.secretary.service.SynchronousService;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import webservice.SecretaryWebService;

/** Backup and restore from the settings screens. */
@RunWith(RobolectricTestRunner.class)
public class BackupTest {

	/**
	 * Local records are tied to these car ids; spending and reminder record ids are made by
	 * appending an index, e.g. "IMEI_and_1" + "0".
	 */
	private static final String CAR1 = "IMEI_and_1", CAR2 = "IMEI_and_2";
	/**
	 * Fixed column lists and orderings make two dumps of the same data equal as strings; in
	 * spend_data and remind_data the first column holds the car id, as the restore expectation
	 * below shows.
	 */
	private static final String CARS = "select _id, car_Name, carcode_1, carcode_3, catesubclass, SIGNDID, PRDNAME, PRDID, isshow from car_save order by _id";
	private static final String SPENDS = "select _id, RECORDid, TYPE, COST, REFULT, FULL, FULLTEXT, MILEAGE, PRICE, dt, OTHER, isshow from spend_data order by RECORDid";
	private static final String REMINDS = "select _id, REMINDID, SUBJECT, REMINDINITTIME, REMINDNEXTTIME, INTERVALTIME, REMINDINITMILEAGE, REMINDNEXTMILEAGE, INTERVAL_MILEAGE, isshow from remind_data order by REMINDID";

	private final Application app = RuntimeEnvironment.getApplication();
	@Rule
	public final WebServiceRule web = new WebServiceRule();

	@Before
	public void start() throws Exception {
		// The seeded brand and series tables are what let a restored series id such as "2012" come
		// back as a series name.
		new DBManager(app).openDatabase(); // the splash's seeding of the brand and series tables
		// Both services keep static activity lists; clearing them means no screen from an earlier
		// test is left in them.
		SynchronousService.allActivity.clear();
		BindDown.allActivity.clear();
	}

	@After
	public void stop() {
		// Synchronous is static, so it is reset after every test.
		publicData.Synchronous = -1;
	}

	/** A registered user, logged in on the phone. */
	private String logIn() throws Exception {
		String id = new JSONObject(web.call("userRegister", "username", "车主", "password", "pw", "email", "a@b.cn",
				"md5str", SecretaryWebService.md5("车主pwa@b.cn" + web.service.getKey()))).getString("userid");
		new publicData().setMeldebexUserName(app, "车主");
		new publicData().setMeldebexUserId(app, id);
		return id;
	}

	/** Two cars, a refuelling and a service on them, and a yearly reminder. */
	private void fill() {
		carName cars = new carName(app);
		// Only CAR1 has product fields; CAR2 leaves them empty, so both shapes go through the
		// sync.
		cars.insert(CAR1, "家用车", "京B", "C1234", "宝马3系", "201", "宝马", "宝马3系 2013款 320Li 时尚型", "201101");
		cars.insert(CAR2, "老车", "沪A", "88888", "奥迪A4L", "101", "奥迪", "", "");
		cars.close();
		spendData spend = new spendData(app);
		// This refuelling carries every field, including the full-tank flag "1".
		spend.insert(CAR1, CAR1 + "0", "加油", "300", "40", "1000", "7.5", "1", "2024-03-01", "满箱");
		spend.insert(CAR2, CAR2 + "0", "保养", "800", "", "", "", "0", "2024-04-02", "换机油");
		spend.close();
		RemindData remind = new RemindData(app);
		// The repeat "每年" is the one checked on the server as "year".
		remind.insert(CAR1, CAR1 + "0", "年检", "2024-05-01 09:00", "每年", "", "");
		remind.close();
	}

	private void clear() {
		// After these three deletes local() returns "", as the restore test asserts.
		new carName(app).delete();
		new spendData(app).delete();
		new RemindData(app).delete();
	}

	/**
	 * Each row's columns are joined by "|" and the row is ended with "\n", e.g. "1|家用车\n"; a null
	 * column is appended as "null".
	 */
	private String rows(SQLiteOpenHelper db, String sql) {
		Cursor c = db.getReadableDatabase().rawQuery(sql, null);
		StringBuilder sb = new StringBuilder();
		while (c.moveToNext()) {
			for (int i = 0; i < c.getColumnCount(); i++) {
				sb.append(c.getString(i)).append(i + 1 < c.getColumnCount() ? "|" : "\n");
			}
		}
		c.close();
		// Closing the helper here means every dump opens its own connection and none is left open.
		db.close();
		return sb.toString();
	}

	private String local() {
		return rows(new carName(app), CARS) + rows(new spendData(app), SPENDS) + rows(new RemindData(app), REMINDS);
	}

	/**
	 * Clicks the screen's backup or restore button, confirms, runs the service it starts and waits
	 * until the screen's progress dialog is gone; gives the screen's toast and the sync dialog's text.
	 */
	private String run(Activity screen, int button, Class<? extends Service> type) throws Exception {
		// Resetting first makes the wait below stop only on this run's toast.
		ShadowToast.reset();
		screen.findViewById(button).performClick();
		((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Idling lets the confirmation start the service and show the progress dialog, which is
		// then the latest dialog.
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog progress = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		Intent intent = shadowOf(screen).getNextStartedService();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		// Robolectric does not run a started service on its own, so it is built from the started
		// intent and given startId 1.
		Robolectric.buildService(type, intent).create().startCommand(0, 1);
		// Up to 300 rounds of 100 ms (30 s), idling the main looper each time so posted results
		// run, until the progress dialog has closed and a toast exists.
		for (int i = 0; i < 300 && (progress.isShowing() || ShadowToast.getLatestToast() == null); i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertFalse(progress.isShowing());
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// The result notification has id 1, and its content intent opens notice_dialog, which is
		// built here to read the message.
		Notification n = shadowOf(nm).getNotification(1);
		Intent open = shadowOf(n.contentIntent).getSavedIntent();
		Robolectric.buildActivity(notice_dialog.class, open).setup();
		AlertDialog notice = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		// The result reads "toast / notice", e.g. "备份成功 / 备份成功".
		return ShadowToast.getTextOfLatestToast() + " / "
				+ ((TextView) notice.findViewById(android.R.id.message)).getText();
	}

	// ---- backup ----

	@Test
	public void backupFromTheSettingsTabUploadsCarsRecordsAndReminder() throws Exception {
		String user = logIn();
		fill();
		set_1_2 settings = Robolectric.buildActivity(set_1_2.class).setup().get();
		assertEquals("备份成功 / 备份成功", run(settings, R.id.set_1_2_backup_linearLayout, SynchronousService.class));

		JSONArray cars = new JSONArray(web.call("synCarToClientSecretary", "userid", user));
		assertEquals(2, cars.length());
		// The service's list order is not relied on, so CAR1's entry is picked out by its synid.
		JSONObject car = cars.getJSONObject(0).getString("synid").equals(CAR1) ? cars.getJSONObject(0) : cars.getJSONObject(1);
		// The series and brand go up as ids ("2011", "2"), and the plate "京B" is split into "京"
		// and "B".
		assertEquals("2011|2|京|B|C1234|201101", car.getString("catesubclass") + "|" + car.getString("signid") + "|"
				+ car.getString("carcode_1") + "|" + car.getString("carcode_2") + "|" + car.getString("carcode_3") + "|"
				+ car.getString("prdid"));
		assertEquals(2, new JSONArray(web.call("synCostToClient", "userid", user)).length());
		assertEquals("year", new JSONArray(web.call("synRemindToClient", "userid", user)).getJSONObject(0).getString("interval_time"));
		// After a successful backup every car and spending row is marked issyn 1, so each distinct
		// query yields the single value "1".
		assertEquals("1\n1\n", rows(new carName(app), "select distinct issyn from car_save")
				+ rows(new spendData(app), "select distinct issyn from spend_data"));
		assertEquals("1\n", rows(new RemindData(app), "select distinct issyn from remind_data"));
	}

	// ---- restore ----

	@Test
	public void restoreOnAClearedAppBringsTheSameDataBack() throws Exception {
		logIn();
		fill();
		String before = local();
		set screen = Robolectric.buildActivity(set.class).setup().get();
		// The other settings screen has its own up and down buttons that start the same services.
		assertEquals("备份成功 / 备份成功", run(screen, R.id.set_up_button, SynchronousService.class));
		clear();
		// This confirms the clear really emptied all three tables before the restore.
		assertEquals("", local());
		assertEquals("还原成功 / 还原成功", run(screen, R.id.set_down_button, BindDown.class));
		assertEquals(before, local());
	}

	// ---- the rules they rest on ----

	@Test
	public void withTheServiceStoppedBothTellOfTheNetworkFailureAndKeepTheData() throws Exception {
		logIn();
		fill();
		String before = local();
		// The service is stopped before the screen is built, so both calls below fail.
		web.service.stop();
		set_1_2 settings = Robolectric.buildActivity(set_1_2.class).setup().get();
		// The toast and the notice differ only by the trailing "!".
		assertEquals("网络异常 / 网络异常!", run(settings, R.id.set_1_2_backup_linearLayout, SynchronousService.class));
		assertEquals("网络异常 / 网络异常!", run(settings, R.id.set_1_2_reduction_linearLayout, BindDown.class));
		assertEquals(before, local());
		// A failed backup leaves the cars at issyn 0, so they are still pending for the next
		// backup.
		assertEquals("0\n", rows(new carName(app), "select distinct issyn from car_save"));
	}

	/** The service refuses an upload for a user it does not know and has nothing (null) to give back. */
	@Test
	public void aUserTheServiceDoesNotKnow() throws Exception {
		new publicData().setMeldebexUserName(app, "别人");
		// The id "99" was never registered on the service.
		new publicData().setMeldebexUserId(app, "99");
		new carName(app).insert(CAR1, "家用车", "京B", "C1234", "宝马3系", "201", "宝马", "", "");
		String before = local();
		set_1_2 settings = Robolectric.buildActivity(set_1_2.class).setup().get();
		assertEquals("备份失败 / 备份失败。", run(settings, R.id.set_1_2_backup_linearLayout, SynchronousService.class));
		// The service answers the literal text "null" for an unknown user's cars.
		assertEquals("null", web.call("synCarToClientSecretary", "userid", "99"));
		// A restore with nothing to fetch still reports success and leaves the local rows as they
		// were.
		assertEquals("还原成功 / 还原成功", run(settings, R.id.set_1_2_reduction_linearLayout, BindDown.class));
		assertEquals(before, local());
	}

	/** Every spending type and repeat goes up as its English word and comes back as the local word. */
	@Test
	public void typeAndRepeatWordsMapBothWays() throws Exception {
		String user = logIn();
		new carName(app).insert(CAR1, "家用车", "京B", "C1234", "宝马3系", "201", "宝马", "", "");
		String[] types = app.getResources().getStringArray(R.array.spendtype);
		String[] repeats = app.getResources().getStringArray(R.array.remindRepeat);
		spendData spend = new spendData(app);
		for (int i = 0; i < types.length; i++) {
			// Dates run "2024-01-01", "2024-01-02" and so on; the single-digit day only works for
			// up to nine types.
			spend.insert(CAR1, CAR1 + i, types[i], "1", "", "", "", "0", "2024-01-0" + (i + 1), "");
		}
		spend.close();
		RemindData remind = new RemindData(app);
		for (int i = 0; i < repeats.length; i++) {
			remind.insert(CAR1, CAR1 + i, "提醒" + i, "2024-05-01 09:00", repeats[i], "", "");
		}
		remind.close();
		String before = local();
		set_1_2 settings = Robolectric.buildActivity(set_1_2.class).setup().get();
		assertEquals("备份成功 / 备份成功", run(settings, R.id.set_1_2_backup_linearLayout, SynchronousService.class));

		StringBuilder words = new StringBuilder();
		JSONArray costs = new JSONArray(web.call("synCostToClient", "userid", user));
		for (int i = 0; i < costs.length(); i++) {
			words.append(costs.getJSONObject(i).getString("type")).append(' ');
		}
		JSONArray reminds = new JSONArray(web.call("synRemindToClient", "userid", user));
		for (int i = 0; i < reminds.length(); i++) {
			words.append(reminds.getJSONObject(i).getString("interval_time")).append(' ');
		}
		// The expected string fixes both the English words and the order in which the service
		// lists them.
		assertEquals("other fine insurance toll parking repair maintenance fuel "
				+ "none day week month quarter halfyear year ", words.toString());
		clear();
		assertEquals("还原成功 / 还原成功", run(settings, R.id.set_1_2_reduction_linearLayout, BindDown.class));
		assertEquals(before, local());
	}

	/**
	 * Restore trims the service's times: a spending date to its day, reminder times to minutes, an
	 * unset next time to " "; a first mileage of 0 means no mileage; unknown words give 其它 and 不重复.
	 */
	@Test
	public void restoreTrimsTheServiceDates() throws Exception {
		String user = logIn();
		// Seeds the server directly, so the restore is the only source of the local rows.
		web.call("synCarToServerSecretary", "userid", user, "json_carlist", new JSONArray().put(new JSONObject()
				.put("synid", CAR1).put("title", "车").put("carcode_1", "京").put("carcode_2", "A").put("carcode_3", "1")
				.put("catesubclass", "2012").put("dt", "").put("isshow", "1").put("prdid", "").put("prdname", "")).toString());
		web.call("synCostToServer", "userid", user, "json_costlist", new JSONArray().put(new JSONObject()
				.put("synid", "s1").put("syncarid", CAR1).put("type", "wash").put("price", "20").put("gas_price", "")
				.put("volume", "").put("mileage", "").put("is_full", "0").put("desp", "").put("dt", "2024-03-05 18:30:00")).toString());
		web.call("synRemindToServer", "userid", user, "json_remindlist", new JSONArray().put(new JSONObject()
				.put("synid", "r1").put("syncarid", CAR1).put("subject", "保险").put("first_time", "2024-06-01 08:15:00")
				.put("remind_time", "0000-00-00 00:00:00").put("interval_time", "fortnight").put("first_mileage", "0")
				.put("remind_mileage", "0").put("interval_mileage", "0").put("dt", "")).toString());
		set_1_2 settings = Robolectric.buildActivity(set_1_2.class).setup().get();
		assertEquals("还原成功 / 还原成功", run(settings, R.id.set_1_2_reduction_linearLayout, BindDown.class));
		// Trace: plate "京" + "A" joins to "京A"; series "2012" becomes "宝马5系" and the product
		// fields are null; "wash" becomes 其它 with the date cut to "2024-03-05"; the reminder keeps
		// "2024-06-01 08:15", its next time is " ", and its mileages are empty.
		assertEquals(CAR1 + "|车|京A|1|宝马5系|宝马|null|null|1\n"
				+ CAR1 + "|s1|其它|20||0||||2024-03-05||1\n"
				+ CAR1 + "|r1|保险|2024-06-01 08:15| |不重复||||1\n", local());
	}

	/** The restore service keeps running: a second restore starts it again and is reported too. */
	@Test
	public void aSecondRestoreOnTheRunningServiceIsReported() throws Exception {
		logIn();
		set_1_2 settings = Robolectric.buildActivity(set_1_2.class).setup().get();
		// One controller is kept across both runs, so the second start reaches a service that is
		// already created.
		ServiceController<BindDown> service = null;
		for (int run = 1; run <= 2; run++) {
			ShadowToast.reset();
			settings.findViewById(R.id.set_1_2_reduction_linearLayout).performClick();
			((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			Intent intent = shadowOf(settings).getNextStartedService();
			// the screen's synning call ahead of the downloads on the serial executor, on a slow network
			AsyncTask.SERIAL_EXECUTOR.execute(() -> { try { Thread.sleep(1500); } catch (InterruptedException e) { } });
			// Only the first run calls create; the second run reuses the live service, as a
			// repeated startService would.
			service = service == null ? Robolectric.buildService(BindDown.class, intent).create() : service;
			// withIntent puts in this run's intent, and the run number serves as the startId.
			service.withIntent(intent).startCommand(0, run);
			// Each run waits up to 50 rounds of 100 ms for the restore toast.
			for (int i = 0; i < 50 && ShadowToast.getLatestToast() == null; i++) {
				Thread.sleep(100);
				shadowOf(Looper.getMainLooper()).idle();
			}
			assertEquals("还原成功", ShadowToast.getTextOfLatestToast());
		}
	}
}
