/*
 * Robolectric tests of the reminder list (`remind`), `addRemind`, `editRemind`, the `RemindData`
 * table, `DecompositionDatetime` and `RemindService`. Before each test a car is inserted and made
 * current. Reminders are written directly through `RemindData` with the id CAR plus the car's
 * reminder count, and a fuel record supplies the current mileage. List rows are built straight
 * from the adapter, and stored columns are read back with raw SQL on remind_data. The service
 * tests poll for notification id 2 on a worker-driven timeline.
 */
package com.meldebex.android.secretary;

import static com.meldebex.android.secretary.ScreenHelpers.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.DatePickerDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TabHost;

import com.meldebex.android.secretary.data.DecompositionDatetime;
import com.meldebex.android.secretary.data.RemindData;
import com.meldebex.android.secretary.data.carName;
import com.meldebex.android.secretary.data.publicData;
import com.meldebex.android.secretary.data.spendData;
import com.meldebex.android.secretary.service.Limit;
import com.meldebex.android.secretary.service.RemindService;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Reminder list, add, edit, reminder service. */
@RunWith(RobolectricTestRunner.class)
public class RemindTest {

	/**
	 * Each reminder id is this car id followed by a number.
	 */
	static final String CAR = "IMEI_and_1700000000000";
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void car() {
		new carName(app).insert(CAR, "我的车", "京", "A12345", "", "", "", "", "");
		new publicData().setCurrentCarID(app, CAR);
	}

	/**
	 * This returns now moved by amount in field, in the "yyyy-MM-dd HH:mm" form that reminder
	 * times use.
	 */
	static String at(int field, int amount) {
		Calendar c = Calendar.getInstance();
		c.add(field, amount);
		return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(c.getTime());
	}

	private void spend(String mileage) {
		// The fixed record id CAR + "0" gives the one fuel record whose mileage the screens treat
		// as current.
		new spendData(app).insert(CAR, CAR + "0", "加油", "300", "40", mileage, "7.5", "1", "2024-01-01", "");
	}

	private String add(String title, String time, String repeat, String mileage, String every) {
		RemindData rdb = new RemindData(app);
		// The suffix is the car's reminder count, so the first id is CAR + "0" and the second CAR
		// + "1".
		String id = CAR + rdb.selectIdNum(CAR);
		rdb.insert(CAR, id, title, time, repeat, mileage, every);
		rdb.close();
		return id;
	}

	private String[] repeats() {
		// The order of the repeat choices matters: the first is a one-off, and
		// `repeatChoicesStepTheNextTimeOnEdit` pairs each index with a calendar step.
		return app.getResources().getStringArray(R.array.remindRepeat);
	}

	private void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private String column(String remindId, String name) {
		RemindData rdb = new RemindData(app);
		// This looks up the first row with that REMINDID and reads one column as a string; the row
		// must exist.
		Cursor c = rdb.getReadableDatabase().rawQuery(
				"select " + name + " from remind_data where REMINDID=?", new String[] { remindId });
		c.moveToFirst();
		String v = c.getString(0);
		c.close();
		rdb.close();
		return v;
	}

	private ActivityController<remind> list() {
		ActivityController<remind> c = Robolectric.buildActivity(remind.class).setup();
		idle();
		return c;
	}

	private View row(remind screen, int i) {
		ListView lv = (ListView) screen.findViewById(R.id.remind_listView);
		// The row view is built straight from the adapter, so no layout pass is needed.
		return lv.getAdapter().getView(i, null, lv);
	}

	private static int icon(View row) {
		ImageView img = (ImageView) row.findViewById(R.id.remind_list_imageView);
		return shadowOf(img.getDrawable()).getCreatedFromResId();
	}

	private <T extends android.app.Activity> T next(android.app.Activity from, Class<T> type) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/**
	 * The month is zero-based, so 2 gives March. Each dialog's positive button commits its value
	 * to the screen's button.
	 */
	private void pickDateTime(android.app.Activity screen, int dateId, int timeId, int y, int m, int d, int h, int min) {
		screen.findViewById(dateId).performClick();
		DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
		date.updateDate(y, m, d);
		date.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		screen.findViewById(timeId).performClick();
		TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
		time.updateTime(h, min);
		time.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
	}

	@Test
	public void addsAReminderByDateAndOneByMileage() {
		ActivityController<remind> c = list();
		remind screen = c.get();
		screen.findViewById(R.id.remind_add_button).performClick();
		addRemind add = next(screen, addRemind.class);
		((EditText) add.findViewById(R.id.addremind_title_edittext)).setText("年检");
		pickDateTime(add, R.id.addremind_data_Button, R.id.addremind_time_Button, 2030, 2, 7, 9, 5);
		add.findViewById(R.id.addremind_record_button).performClick();
		assertTrue(add.isFinishing());

		screen.findViewById(R.id.remind_add_button).performClick();
		add = next(screen, addRemind.class);
		((EditText) add.findViewById(R.id.addremind_title_edittext)).setText("保养");
		((EditText) add.findViewById(R.id.addremind_MileageRemind_edittext)).setText("5000");
		((EditText) add.findViewById(R.id.addremind_Mileagerepeat_edittext)).setText("5000");
		add.findViewById(R.id.addremind_record_button).performClick();
		assertTrue(add.isFinishing());

		// Pausing and resuming the list reloads it from the table.
		c.pause().resume();
		assertEquals(2, ((ListView) screen.findViewById(R.id.remind_listView)).getAdapter().getCount());
		View byDate = row(screen, 0);
		assertEquals("年检", text(byDate, R.id.remind_list_title));
		assertEquals("2030-03-07 09:05提醒", text(byDate, R.id.remind_list_remindtime));
		assertEquals("下次提醒  :2030-03-07 09:05", text(byDate, R.id.remind_list_nexttime));
		View byMileage = row(screen, 1);
		assertEquals("每5000公里提醒", text(byMileage, R.id.remind_list_remindtime));
		assertEquals("下次提醒：5000KM", text(byMileage, R.id.remind_list_nexttime));
		// A reminder that is not yet due shows the blank icon.
		assertEquals(R.drawable.kongbai, icon(byMileage));
	}

	@Test
	public void listShowsHeaderAndDueStates() throws Exception {
		// The current mileage, 6000, passes the 5000 target of the second reminder.
		spend("6000");
		add("交强险", at(Calendar.DATE, -1), repeats()[0], "", "");
		// A blank time makes this reminder depend on mileage only.
		add("换机油", " ", repeats()[0], "5000", "5000");
		add("轮胎", at(Calendar.MONTH, 1), repeats()[3], "9000", "9000");
		// `Limit` is overridden only while the list opens, and restored in finally so other tests
		// see "_".
		new Limit().setLimit("1", "6");
		remind screen;
		try {
			screen = list().get();
		} finally {
			new Limit().setLimit("_", "_");
		}
		// The mileage line is filled in the background, so this polls for up to 50 rounds of 50
		// ms.
		for (int i = 0; i < 50 && text(screen.getWindow().getDecorView(), R.id.remind_mileage_textView).isEmpty(); i++) {
			Thread.sleep(50);
			idle();
		}
		assertEquals("京●A12345", text(screen.getWindow().getDecorView(), R.id.remind_plate_textView));
		assertEquals(new publicData().gettodayNetTime() + " 里程 6000.0KM",
				text(screen.getWindow().getDecorView(), R.id.remind_mileage_textView));
		// The overridden limit numbers appear in the header.
		assertEquals("今日尾号 1 和 6限行", text(screen.getWindow().getDecorView(), R.id.remind_limit_textview));

		View due = row(screen, 0);
		assertEquals("时间已到  ", text(due, R.id.remind_list_nexttime));
		assertEquals(R.drawable.notice, icon(due));
		View reached = row(screen, 1);
		assertEquals("里程已到", text(reached, R.id.remind_list_nexttime));
		assertEquals(R.drawable.notice, icon(reached));
		View both = row(screen, 2);
		// A reminder with both a repeat and a mileage shows both, joined by "或".
		assertEquals("每月提醒或 每9000KM提醒", text(both, R.id.remind_list_remindtime));
		assertEquals("下次提醒  :" + at(Calendar.MONTH, 1) + "或里程：9000KM", text(both, R.id.remind_list_nexttime));
		assertEquals(R.drawable.kongbai, icon(both));
	}

	@Test
	public void longPressDeletes() {
		add("洗车", at(Calendar.DATE, 3), repeats()[0], "", "");
		String gone = add("年检", at(Calendar.DATE, 5), repeats()[0], "", "");
		remind screen = list().get();
		ListView lv = (ListView) screen.findViewById(R.id.remind_listView);
		// Measuring and laying out the list creates child views, so a long press can reach row 1.
		lv.measure(480, 800);
		lv.layout(0, 0, 480, 800);
		lv.getChildAt(1).performLongClick();
		idle();
		AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
		assertNotNull(menu);
		// The first menu item deletes the reminder.
		shadowOf(menu.getListView()).performItemClick(0);
		idle();
		assertEquals(1, lv.getAdapter().getCount());
		assertEquals("洗车", text(row(screen, 0), R.id.remind_list_title));
		// Deleting hides the row by setting isshow to "0" and keeps the row in the table.
		assertEquals("0", column(gone, "isshow"));
	}

	@Test
	public void tapEditsAndHandlingAOneOffMarksItDone() {
		String id = add("交强险", at(Calendar.DATE, -1), repeats()[0], "", "");
		ActivityController<remind> c = list();
		remind screen = c.get();
		ListView lv = (ListView) screen.findViewById(R.id.remind_listView);
		shadowOf(lv).performItemClick(0);
		editRemind edit = next(screen, editRemind.class);
		EditText title = (EditText) edit.findViewById(R.id.editremind_title_edittext);
		assertEquals("交强险", title.getText().toString());
		// The edit screen shows the same due state as the list.
		assertEquals("时间已到  ", text(edit.getWindow().getDecorView(), R.id.editremint_remindmessage_textview));
		title.setText("交强险续保");
		((CheckBox) edit.findViewById(R.id.editremind_handle_checkbox)).setChecked(true);
		edit.findViewById(R.id.editremind_record_button).performClick();
		assertTrue(edit.isFinishing());
		// Handling a one-off moves its next time to `publicData.MaxTime`, which the list shows as
		// handled.
		assertEquals(publicData.MaxTime, column(id, "REMINDNEXTTIME"));

		c.pause().resume();
		View done = row(screen, 0);
		assertEquals("交强险续保", text(done, R.id.remind_list_title));
		assertEquals("已处理过", text(done, R.id.remind_list_nexttime));
		assertEquals(R.drawable.kongbai, icon(done));
	}

	@Test
	public void aDueReminderNotifiesAndTheTabsOpenOnRemind() throws Exception {
		add("交强险", at(Calendar.DATE, -1), repeats()[0], "", "");
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// The service checks the reminders off the main thread, so the test polls up to 5 s for
		// notification id 2.
		Robolectric.buildService(RemindService.class).create().startCommand(0, 1);
		Notification posted = null;
		for (int i = 0; i < 50 && posted == null; i++) {
			Thread.sleep(100);
			posted = shadowOf(nm).getNotification(2);
		}
		assertNotNull(posted);
		assertEquals("交强险 时间已到", shadowOf(posted).getContentText().toString());
		// Tapping the notification opens the tabbed activity.
		assertEquals(MeldeBexSecretaryActivity.class.getName(),
				shadowOf(posted.contentIntent).getSavedIntent().getComponent().getClassName());

		MeldeBexSecretaryActivity tabs = Robolectric.buildActivity(MeldeBexSecretaryActivity.class,
				shadowOf(posted.contentIntent).getSavedIntent()).setup().get();
		// It opens on tab 3, the reminder tab, and clears the static flag the service set.
		assertEquals(3, ((TabHost) tabs.findViewById(android.R.id.tabhost)).getCurrentTab());
		assertFalse(MeldeBexSecretaryActivity.remind);
	}
	@Test
	public void addChecksEachFieldInTurnAndClearEmptiesTheTime() {
		addRemind add = Robolectric.buildActivity(addRemind.class).setup().get();
		View record = add.findViewById(R.id.addremind_record_button);
		record.performClick();
		assertEquals("添加标题！", ShadowToast.getTextOfLatestToast());
		((EditText) add.findViewById(R.id.addremind_title_edittext)).setText("年检");
		record.performClick();
		// With no date and no mileage, the mileage message comes first.
		assertEquals("请正确里程！", ShadowToast.getTextOfLatestToast());
		Spinner repeat = (Spinner) add.findViewById(R.id.addremind_timerepeat_spinner);
		repeat.setSelection(2);
		record.performClick();
		assertEquals("请选择日期！", ShadowToast.getTextOfLatestToast());
		pickDateTime(add, R.id.addremind_data_Button, R.id.addremind_time_Button, 2030, 0, 1, 8, 0);
		// The clear button empties both the date and the time buttons.
		add.findViewById(R.id.addremind_clear_imageButton).performClick();
		assertEquals("", text(add.getWindow().getDecorView(), R.id.addremind_data_Button));
		assertEquals("", text(add.getWindow().getDecorView(), R.id.addremind_time_Button));
		repeat.setSelection(0);
		((EditText) add.findViewById(R.id.addremind_MileageRemind_edittext)).setText("5000");
		new publicData().setCurrentCarID(app, "");
		record.performClick();
		assertEquals("选择当前车辆", ShadowToast.getTextOfLatestToast());
		assertFalse(add.isFinishing());
		// With no current car nothing is stored: the car's count stays 0.
		assertEquals(0, new RemindData(app).selectIdNum(CAR));
	}

	@Test
	public void repeatChoicesStepTheNextTimeOnEdit() throws Exception {
		spend("12000");
		// A start one minute back makes each reminder already due when it is handled.
		String start = at(Calendar.MINUTE, -1);
		// Each repeat choice pairs with the step it adds to the start time. The one-off's zero
		// step is not used, because its next time becomes MaxTime.
		int[][] steps = { { Calendar.YEAR, 0 }, { Calendar.DATE, 1 }, { Calendar.DATE, 7 }, { Calendar.MONTH, 1 },
				{ Calendar.MONTH, 3 }, { Calendar.MONTH, 6 }, { Calendar.YEAR, 1 } };
		assertEquals(steps.length, repeats().length);
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US);
		// Each pass opens the edit screen with the intent extras a list tap would supply, marks
		// the reminder handled and records it.
		for (int i = 0; i < steps.length; i++) {
			String id = add("r" + i, start, repeats()[i], "5000", "5000");
			Intent intent = new Intent(app, editRemind.class).putExtra("car_id", CAR).putExtra("remind_id", id)
					.putExtra("subject", "r" + i).putExtra("init_time", start).putExtra("next_time", start)
					.putExtra("interval_time", repeats()[i]).putExtra("init_mileage", "5000")
					.putExtra("next_mileage", "5000").putExtra("interval_mileage", "5000");
			editRemind edit = Robolectric.buildActivity(editRemind.class, intent).setup().get();
			((CheckBox) edit.findViewById(R.id.editremind_handle_checkbox)).setChecked(true);
			edit.findViewById(R.id.editremind_record_button).performClick();
			Calendar c = Calendar.getInstance();
			c.setTime(f.parse(start));
			c.add(steps[i][0], steps[i][1]);
			String expected = i == 0 ? publicData.MaxTime : f.format(c.getTime());
			assertEquals(expected, column(id, "REMINDNEXTTIME"));
			// Mileage catches up by whole intervals: 5000 -> 10000 -> 15000 past 12000.
			assertEquals("15000.0", column(id, "REMINDNEXTMILEAGE"));
		}
	}

	@Test
	public void decompositionSplitsAndStepsDatetimes() {
		DecompositionDatetime dd = new DecompositionDatetime("2024-01-31 08:05");
		assertEquals(2024, dd.getyear());
		assertEquals(1, dd.getmonth());
		assertEquals(31, dd.getday());
		assertEquals(8, dd.gethour());
		assertEquals(5, dd.getminutes());
		assertEquals("2025-01-01 23:00", dd.addday("2024-12-31 23:00", 1));
		// `addmonth` clamps to the month's end, so 2024-01-31 becomes 2024-02-29, and `addyear`
		// moves 2024-02-29 to 2025-02-28.
		assertEquals("2024-02-29 08:05", dd.addmonth("2024-01-31 08:05", 1));
		assertEquals("2025-02-28 08:05", dd.addyear("2024-02-29 08:05", 1));
		// A blank datetime gives null from `addday` and zero fields from the constructor.
		assertNull(dd.addday(" ", 1));
		assertEquals(0, new DecompositionDatetime(" ").getyear());
	}

	@Test
	public void remindDataUpdatesOnlyTheRowOfItsReminderId() {
		String a = add("A", "2030-01-01 08:00", repeats()[1], "1000", "1000");
		String b = add("B", "2030-01-01 08:00", repeats()[1], "1000", "1000");
		assertEquals(CAR + "1", b);
		RemindData rdb = new RemindData(app);
		// After `updata()`, B reads issyn "1", while A, changed afterwards by `updateNextTime` and
		// `updateNextMileage`, reads "0".
		rdb.updata();
		rdb.updateNextTime(a, "2030-01-02 08:00");
		rdb.updateNextMileage(a, "2000.0");
		assertEquals("2030-01-02 08:00", column(a, "REMINDNEXTTIME"));
		assertEquals("2000.0", column(a, "REMINDNEXTMILEAGE"));
		assertEquals("0", column(a, "issyn"));
		assertEquals("2030-01-01 08:00", column(b, "REMINDNEXTTIME"));
		assertEquals("1000", column(b, "REMINDNEXTMILEAGE"));
		assertEquals("1", column(b, "issyn"));

		// An edit restarts the next time and mileage from the new start values.
		rdb.updata(a, "A2", "2031-05-05 10:00", repeats()[2], "3000", "500");
		assertEquals("2031-05-05 10:00", column(a, "REMINDNEXTTIME"));
		assertEquals("3000", column(a, "REMINDNEXTMILEAGE"));
		assertEquals("B", column(b, "SUBJECT"));

		rdb.delete(a);
		assertEquals(1, rdb.selectShow(CAR).getCount());
		// Hidden rows still count, so a new reminder id never repeats a deleted one.
		assertEquals(2, rdb.selectIdNum(CAR));
		rdb.close();
	}

	@Test
	public void serviceStaysQuietUntilAReminderIsDueThenNamesTheMileage() throws Exception {
		// A handled reminder with next time MaxTime and a mileage reminder not yet reached give no
		// notification.
		String handled = add("交强险", at(Calendar.DATE, -1), repeats()[0], "", "");
		new RemindData(app).updateNextTime(handled, publicData.MaxTime);
		add("换机油", " ", repeats()[0], "5000", "5000");
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		Robolectric.buildService(RemindService.class).create().startCommand(0, 1);
		// The wait is fixed, since the test must show that nothing is posted.
		Thread.sleep(500);
		assertNull(shadowOf(nm).getNotification(2));
		assertFalse(MeldeBexSecretaryActivity.remind);

		// A mileage of 5200 passes the 5000 target, so the second run notifies.
		spend("5200");
		Robolectric.buildService(RemindService.class).create().startCommand(0, 1);
		Notification posted = null;
		for (int i = 0; i < 50 && posted == null; i++) {
			Thread.sleep(100);
			posted = shadowOf(nm).getNotification(2);
		}
		assertEquals("换机油 里程已到", shadowOf(posted).getContentText().toString());
		// The service sets this static flag, so it is reset for later tests.
		MeldeBexSecretaryActivity.remind = false;
	}

	@Test
	public void editHandleAndDeleteChangeOnlyTheCurrentCarsRowOfASharedReminderId() {
		String start = at(Calendar.DATE, -1);
		String id = add("保养", start, repeats()[1], "5000", "5000");
		// A second car's row reuses the same REMINDID; its car id is in the _id column.
		new RemindData(app).insert("IMEI_and_2", id, "保养", start, repeats()[1], "5000", "5000");
		ActivityController<remind> c = list();
		remind screen = c.get();
		ListView lv = (ListView) screen.findViewById(R.id.remind_listView);
		shadowOf(lv).performItemClick(0);
		editRemind edit = next(screen, editRemind.class);
		((EditText) edit.findViewById(R.id.editremind_title_edittext)).setText("大保养");
		((CheckBox) edit.findViewById(R.id.editremind_handle_checkbox)).setChecked(true);
		edit.findViewById(R.id.editremind_record_button).performClick();
		c.pause().resume();
		lv.measure(480, 800);
		lv.layout(0, 0, 480, 800);
		lv.getChildAt(0).performLongClick();
		idle();
		shadowOf(((AlertDialog) ShadowDialog.getLatestDialog()).getListView()).performItemClick(0);
		idle();
		// Handling and deleting through the screens touched only the current car's row, so the
		// other row keeps its title, time, mileage and isshow.
		assertEquals(0, lv.getAdapter().getCount());
		Cursor other = new RemindData(app).getReadableDatabase().rawQuery("select SUBJECT, REMINDNEXTTIME, "
				+ "REMINDNEXTMILEAGE, isshow from remind_data where _id='IMEI_and_2'", null);
		other.moveToFirst();
		assertEquals("保养|" + start + "|5000|1", other.getString(0) + "|" + other.getString(1) + "|"
				+ other.getString(2) + "|" + other.getString(3));
		other.close();
	}

	@Test
	public void aRecordWithoutATitleKeepsTheEditOpenAndTheReminderAsItWas() {
		String due = at(Calendar.DATE, -1);
		String id = add("交强险", due, repeats()[0], "", "");
		remind screen = list().get();
		shadowOf((ListView) screen.findViewById(R.id.remind_listView)).performItemClick(0);
		editRemind edit = next(screen, editRemind.class);
		((EditText) edit.findViewById(R.id.editremind_title_edittext)).setText("");
		((CheckBox) edit.findViewById(R.id.editremind_handle_checkbox)).setChecked(true);
		edit.findViewById(R.id.editremind_record_button).performClick();
		// An empty title is refused before anything is written, so the stored next time is still
		// the original due time.
		assertEquals("添加标题！", ShadowToast.getTextOfLatestToast());
		assertFalse(edit.isFinishing());
		assertEquals(due, column(id, "REMINDNEXTTIME"));
	}
}
