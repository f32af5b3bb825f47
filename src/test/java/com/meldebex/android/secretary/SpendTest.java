/*
 * Drives the spending list (spend), the fuel list (fuel), the add screen (addFuel) and the edit
 * screen (EditFuel) under Robolectric, and also queries spendData directly. Before each test a car
 * is stored and made current, and the static newAddOil flag is reset. Rows are seeded through
 * spendData, or typed in through the screens with the ScreenHelpers. After any save, a test either
 * reads the stored rows back or reopens a list and compares its row texts. When a test moves from
 * one screen to another, the activity controller is paused and stopped, then restarted and
 * resumed, so the first screen reloads as it would on a device.
 */
package com.meldebex.android.secretary;

import static com.meldebex.android.secretary.ScreenHelpers.entries;
import static com.meldebex.android.secretary.ScreenHelpers.text;
import static com.meldebex.android.secretary.ScreenHelpers.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.meldebex.android.secretary.data.carName;
import com.meldebex.android.secretary.data.publicData;
import com.meldebex.android.secretary.data.spendData;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Spending list, fuel list, add record, edit record. */
@RunWith(RobolectricTestRunner.class)
public class SpendTest {

	private static final String CAR = "000000000000000_and_1700000000000";
	/**
	 * Today's date as publicData formats it. The tests take its first four characters as the year
	 * and pass it to pickDate, so it must be "yyyy-MM-dd".
	 */
	private static final String TODAY = new publicData().getSystemdate();
	private final Application app = RuntimeEnvironment.getApplication();

	/**
	 * newAddOil is static, so it keeps its value between tests in one JVM. It is reset here
	 * because some tests assert that a save or delete turned it on or left it off.
	 */
	@Before
	public void currentCar() {
		carName cars = new carName(app);
		cars.insert(CAR, "我的车", "京A", "12345", "", "", "", "", "");
		cars.close();
		new publicData().setCurrentCarID(app, CAR);
		publicData.newAddOil = false;
	}

	/**
	 * Runs main-looper tasks due within 100 ms of simulated time. Lists and spinners fill and
	 * redraw only after this.
	 */
	private static void idle() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	/** Picks a date in the date button's picker, as "yyyy-MM-dd". */
	private static void pickDate(Activity a, int button, String date) {
		a.findViewById(button).performClick();
		DatePickerDialog d = (DatePickerDialog) ShadowDialog.getLatestDialog();
		String[] p = date.split("-");
		d.updateDate(Integer.parseInt(p[0]), Integer.parseInt(p[1]) - 1, Integer.parseInt(p[2]));
		d.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(date, text(a, button));
	}

	private void record(String id, String type, String cost, String dt) {
		spendData sd = new spendData(app);
		sd.insert(CAR, id, type, cost, "20", "100", "7.5", "0", dt, "");
		sd.close();
	}

	private static ListView list(Activity a, int id) {
		return (ListView) a.findViewById(id);
	}

	/** The texts of one view id in each row of a list. */
	private static String rows(ListView lv, int id) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < lv.getChildCount(); i++) {
			sb.append(i > 0 ? "," : "").append(((TextView) lv.getChildAt(i).findViewById(id)).getText());
		}
		return sb.toString();
	}

	private static void select(Activity a, int spinner, int position) {
		((Spinner) a.findViewById(spinner)).setSelection(position);
		idle();
	}

	/** Long-presses a row and picks the context menu's only entry. */
	private static void longPressDelete(ListView lv, int row) {
		assertTrue(lv.showContextMenuForChild(lv.getChildAt(row)));
		AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
		menu.getListView().performItemClick(null, 0, 0);
		idle();
	}

	/**
	 * Asserts which screen was asked for. It then builds that screen from the same intent, so any
	 * extras the list put in reach it.
	 */
	private static <T extends Activity> T next(Activity from, Class<T> c) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(c.getName(), intent.getComponent().getClassName());
		T a = Robolectric.buildActivity(c, intent).setup().get();
		idle();
		return a;
	}

	@Test
	public void aRefuellingWithTotalAndPriceFillsTheAmountAndShowsInBothLists() {
		// The list is built with a controller so it can be stopped while the add screen is in
		// front and resumed afterwards. The resume is what makes it show the new row.
		ActivityController<spend> ctl = Robolectric.buildActivity(spend.class).setup();
		idle();
		spend list = ctl.get();
		list.findViewById(R.id.spend_add_button).performClick();
		addFuel add = next(list, addFuel.class);
		ctl.pause().stop();
		// The total is typed after the price, so the amount is derived: 300 / 7.5 = 40.0.
		type(add, R.id.addfuel_oilprices_edittext, "7.5");
		type(add, R.id.addfuel_total_edittext, "300");
		assertEquals("40.0", text(add, R.id.addfuel_amount_edittext));
		((CheckBox) add.findViewById(R.id.addfuel_full_checkBox)).setChecked(true);
		type(add, R.id.addfuel_mileage_editText, "1200");
		pickDate(add, R.id.addfuel_date_button, TODAY);
		add.findViewById(R.id.addfuel_record_button).performClick();
		assertTrue(add.isFinishing());
		// Without this restart and resume, the spending list would keep its rows from before the
		// save.
		ctl.restart().start().resume();
		idle();
		ListView lv = list(list, R.id.spend_listView);
		assertEquals("加油", rows(lv, R.id.spendlist_type));
		assertEquals("1200KM", rows(lv, R.id.spendlist_mileage));

		fuel f = Robolectric.buildActivity(fuel.class).setup().get();
		idle();
		ListView flv = list(f, R.id.fuel_listView);
		// The fuel list shows the derived amount, the total and the "满" mark that the checked box
		// produced.
		assertEquals("40.0", rows(flv, R.id.spend_list_L));
		assertEquals("300", rows(flv, R.id.spend_list_fuel));
		assertEquals("满", rows(flv, R.id.spend_list_full));
	}

	@Test
	public void spendingIsFilteredByTypeAndYear() {
		// The year spinner lists "近一年", then the current year, then 2019 from r3 and r4. The
		// default entry shows only today's 300 and 500.
		String year = TODAY.substring(0, 4);
		record("r1", "加油", "300", TODAY);
		record("r2", "保养", "500", TODAY);
		record("r3", "维修", "800", "2019-03-01");
		record("r4", "加油", "200", "2019-05-01");
		spend a = Robolectric.buildActivity(spend.class).setup().get();
		idle();
		ListView lv = list(a, R.id.spend_listView);
		assertEquals("近一年," + year + ",2019", entries((Spinner) a.findViewById(R.id.spend_year_spinner)));
		assertEquals("300,500", rows(lv, R.id.spendlist_cost));
		// Type position 2 keeps only "保养". With year position 2, which is 2019, that type has no
		// rows. Type 0 shows every type in 2019, newest date first (200 from May, then 800 from
		// March). Type 1 keeps the "加油" row only.
		select(a, R.id.spend_type_spinner, 2);
		assertEquals("保养", rows(lv, R.id.spendlist_type));
		select(a, R.id.spend_year_spinner, 2);
		assertEquals("", rows(lv, R.id.spendlist_type));
		select(a, R.id.spend_type_spinner, 0);
		assertEquals("200,800", rows(lv, R.id.spendlist_cost));
		select(a, R.id.spend_type_spinner, 1);
		assertEquals("200", rows(lv, R.id.spendlist_cost));
	}

	@Test
	public void fuelListByYearAndLongPressDeleteHidesTheRow() {
		record("r1", "加油", "300", TODAY);
		record("r2", "停车", "10", TODAY);
		record("r3", "加油", "200", "2019-05-01");
		record("r4", "加油", "250", "2019-04-01");
		fuel a = Robolectric.buildActivity(fuel.class).setup().get();
		idle();
		ListView lv = list(a, R.id.fuel_listView);
		// r2 is a "停车" row, so the fuel list never shows it, and by default it shows only today's
		// 300.
		assertEquals("近一年," + TODAY.substring(0, 4) + ",2019", entries((Spinner) a.findViewById(R.id.fuel_year_spinner)));
		assertEquals("300", rows(lv, R.id.spend_list_fuel));
		select(a, R.id.fuel_year_spinner, 2);
		assertEquals("200,250", rows(lv, R.id.spend_list_fuel));
		// Deleting row 1 (250) hides it from the list. selectForType then counts two fuel rows
		// instead of three, and newAddOil is set.
		longPressDelete(lv, 1);
		assertEquals("200", rows(lv, R.id.spend_list_fuel));
		spendData sd = new spendData(app);
		Cursor c = sd.selectForType(CAR, "加油");
		assertEquals(2, c.getCount());
		c.close();
		sd.close();
		assertTrue(publicData.newAddOil);
		// A click on the remaining row opens the edit screen filled from that record's total and
		// date.
		lv.performItemClick(lv.getChildAt(0), 0, 0);
		EditFuel edit = next(a, EditFuel.class);
		assertEquals("200", text(edit, R.id.editfuel_total_edittext));
		assertEquals("2019-05-01", text(edit, R.id.editfuel_date_button));
	}

	@Test
	public void anEditFromTheListIsSaved() {
		record("r1", "加油", "150", TODAY);
		ActivityController<spend> ctl = Robolectric.buildActivity(spend.class).setup();
		idle();
		ListView lv = list(ctl.get(), R.id.spend_listView);
		lv.performItemClick(lv.getChildAt(0), 0, 0);
		// Paused and stopped while the editor is in front, then resumed after the save, so the
		// list's existing row views show the edited values.
		EditFuel edit = next(ctl.get(), EditFuel.class);
		ctl.pause().stop();
		assertEquals("7.5", text(edit, R.id.editfuel_oilprices_edittext));
		// The price 7.5 comes from the stored record, so a total of 360 gives an amount of 360 /
		// 7.5 = 48.0.
		type(edit, R.id.editfuel_total_edittext, "360");
		assertEquals("48.0", text(edit, R.id.editfuel_amount_edittext));
		type(edit, R.id.editfuel_mileage_editText, "2000");
		edit.findViewById(R.id.editfuel_record_button).performClick();
		assertTrue(edit.isFinishing());
		ctl.restart().start().resume();
		idle();
		assertEquals("360", rows(lv, R.id.spendlist_cost));
		assertEquals("2000KM", rows(lv, R.id.spendlist_mileage));
	}

	@Test
	public void linkedFieldsWorkOutTheThirdFromTheTwoKnownAndThePriceIsRemembered() {
		addFuel a = Robolectric.buildActivity(addFuel.class).setup().get();
		idle();
		// Each field is worked out from the other two. 40 × 7.5 gives a total of 300.0. Changing
		// the amount to 50 gives 50 × 7.5 = 375.0. Changing the price to 6 keeps the total and
		// gives an amount of 375 / 6 = 62.5.
		type(a, R.id.addfuel_amount_edittext, "40");
		type(a, R.id.addfuel_oilprices_edittext, "7.5");
		assertEquals("300.0", text(a, R.id.addfuel_total_edittext));
		type(a, R.id.addfuel_amount_edittext, "50");
		assertEquals("375.0", text(a, R.id.addfuel_total_edittext));
		type(a, R.id.addfuel_oilprices_edittext, "6");
		assertEquals("62.5", text(a, R.id.addfuel_amount_edittext));
		// With the price cleared, an amount of 75 against the kept total of 375 gives a price of
		// 375 / 75 = 5.0.
		type(a, R.id.addfuel_oilprices_edittext, "");
		type(a, R.id.addfuel_amount_edittext, "75");
		assertEquals("5.0", text(a, R.id.addfuel_oilprices_edittext));
		a.findViewById(R.id.addfuel_record_button).performClick();
		assertTrue(a.isFinishing());
		// A fresh add screen shows 5.0 in the price field, so saving stored the last price.
		addFuel again = Robolectric.buildActivity(addFuel.class).setup().get();
		assertEquals("5.0", text(again, R.id.addfuel_oilprices_edittext));
	}

	@Test
	public void recordChecksGiveTheirToastsAndNoCarGivesTheDialog() {
		// The checks run in a fixed order: total, then price, then amount, then current car. Each
		// failing check leaves the screen open.
		addFuel a = Robolectric.buildActivity(addFuel.class).setup().get();
		idle();
		View save = a.findViewById(R.id.addfuel_record_button);
		save.performClick();
		assertEquals("请添加花费!", ShadowToast.getTextOfLatestToast());
		type(a, R.id.addfuel_total_edittext, "300");
		save.performClick();
		assertEquals("请添加单价!", ShadowToast.getTextOfLatestToast());
		type(a, R.id.addfuel_oilprices_edittext, "7.5");
		((EditText) a.findViewById(R.id.addfuel_amount_edittext)).setText("");
		save.performClick();
		assertEquals("请添加加油量!", ShadowToast.getTextOfLatestToast());
		assertFalse(a.isFinishing());
		// An empty current car id gives a question dialog instead of a toast, and the screen still
		// stays open.
		new publicData().setCurrentCarID(app, "");
		type(a, R.id.addfuel_amount_edittext, "40");
		save.performClick();
		assertEquals("请先设置当前车辆？", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		assertFalse(a.isFinishing());
	}

	@Test
	public void otherTypesHidePriceAndAmountAndSaveWithoutThem() {
		addFuel a = Robolectric.buildActivity(addFuel.class).setup().get();
		idle();
		// Type position 3 stores "停车". For it, the price and amount rows are hidden and the full
		// box is disabled, so a total alone is enough to save.
		select(a, R.id.addfuel_type_spinner, 3);
		assertEquals(View.GONE, a.findViewById(R.id.addfuel_oilprices_linearlayout).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.addfuel_amount_linearlayout).getVisibility());
		assertFalse(a.findViewById(R.id.addfuel_full_checkBox).isEnabled());
		type(a, R.id.addfuel_total_edittext, "15");
		a.findViewById(R.id.addfuel_record_button).performClick();
		assertTrue(a.isFinishing());
		assertFalse(publicData.newAddOil);
		spendData sd = new spendData(app);
		Cursor c = sd.selectForType(CAR, "停车");
		assertTrue(c.moveToFirst());
		// Both columns are saved as empty strings. newAddOil stays off, and the fuel list has no
		// rows because no fuel record exists.
		assertEquals("", c.getString(c.getColumnIndex("PRICE")));
		assertEquals("", c.getString(c.getColumnIndex("REFULT")));
		c.close();
		sd.close();
		fuel f = Robolectric.buildActivity(fuel.class).setup().get();
		idle();
		assertEquals(0, list(f, R.id.fuel_listView).getCount());
	}

	@Test
	public void spendLongPressDeletesThePressedRowOfTheFilteredList() {
		// publicData.get3Month() gives a date that the default time window still lists, so r3
		// shows next to today's rows.
		String lastMonth = new publicData().get3Month();
		record("r1", "加油", "300", TODAY);
		record("r2", "保养", "500", TODAY);
		record("r3", "加油", "200", lastMonth);
		spend a = Robolectric.buildActivity(spend.class).setup().get();
		idle();
		ListView lv = list(a, R.id.spend_listView);
		select(a, R.id.spend_type_spinner, 1);
		assertEquals("300,200", rows(lv, R.id.spendlist_cost));
		// Row 1 of the list filtered to "加油" is 200. Deleting it must remove 200, not 500, which
		// would be row 1 of the unfiltered list.
		longPressDelete(lv, 1);
		assertEquals("300", rows(lv, R.id.spendlist_cost));
		select(a, R.id.spend_type_spinner, 0);
		assertEquals("300,500", rows(lv, R.id.spendlist_cost));
		longPressDelete(lv, 0);
		assertEquals("500", rows(lv, R.id.spendlist_cost));
	}

	@Test
	public void editChecksTheTotalAndOtherTypesDropPriceAndAmount() {
		record("r1", "加油", "150", TODAY);
		fuel f = Robolectric.buildActivity(fuel.class).setup().get();
		idle();
		ListView lv = list(f, R.id.fuel_listView);
		lv.performItemClick(lv.getChildAt(0), 0, 0);
		EditFuel edit = next(f, EditFuel.class);
		View save = edit.findViewById(R.id.editfuel_record_button);
		// Clearing the total alone gives the same "请添加花费!" toast as the add screen, and the editor
		// stays open.
		type(edit, R.id.editfuel_total_edittext, "");
		save.performClick();
		assertEquals("请添加花费!", ShadowToast.getTextOfLatestToast());
		assertFalse(edit.isFinishing());
		// Type position 4 stores "过路". As in the add screen, the price and amount rows are hidden
		// and the saved row has empty PRICE and REFULT.
		select(edit, R.id.editfuel_type_spinner, 4);
		assertEquals(View.GONE, edit.findViewById(R.id.editfuel_oilprices_linearlayout).getVisibility());
		assertEquals(View.GONE, edit.findViewById(R.id.editfuel_amount_linearLayout).getVisibility());
		type(edit, R.id.editfuel_total_edittext, "20");
		save.performClick();
		assertTrue(edit.isFinishing());
		spendData sd = new spendData(app);
		Cursor c = sd.selectForType(CAR, "过路");
		assertTrue(c.moveToFirst());
		assertEquals("20", c.getString(c.getColumnIndex("COST")));
		assertEquals("", c.getString(c.getColumnIndex("PRICE")));
		assertEquals("", c.getString(c.getColumnIndex("REFULT")));
		c.close();
		sd.close();
	}

	/**
	 * Joins the COST column in cursor order, comma separated, and closes the cursor. An empty
	 * cursor gives "".
	 */
	private static String costs(Cursor c) {
		StringBuilder sb = new StringBuilder();
		for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {
			sb.append(sb.length() > 0 ? "," : "").append(c.getString(c.getColumnIndex("COST")));
		}
		c.close();
		return sb.toString();
	}

	@Test
	public void spendQueriesByYearTypeAndLastYearSkipHiddenRowsAndOtherCars() {
		// A date 400 days back, which the last-year queries must leave out while the all-years
		// query keeps it.
		String old = new SimpleDateFormat("yyyy-MM-dd").format(
				new Date(System.currentTimeMillis() - 400L * 24 * 3600 * 1000));
		String year = TODAY.substring(0, 4);
		record("r1", "加油", "1", TODAY);
		record("r2", "保养", "2", TODAY);
		record("r3", "加油", "3", old);
		record("r4", "加油", "4", "2019-05-01");
		spendData sd = new spendData(app);
		// The row for another car id must never appear in CAR's results. It only counts in
		// select(), which returns every row: 4 for CAR plus this one makes 5.
		sd.insert("other_and_1", "o1", "加油", "9", "", "", "", "0", TODAY, "");
		assertEquals("1,2", costs(sd.selectLastyear(CAR)));
		assertEquals("1", costs(sd.selectForTypeLastyear(CAR, "加油")));
		assertEquals("1,3,4", costs(sd.selectForType(CAR, "加油")));
		assertEquals("4", costs(sd.selectforyear(CAR, "2019")));
		assertEquals("2", costs(sd.selectfortypeyear(CAR, "保养", year)));
		// After the delete, the row drops out of the last-year and selectShow results. selectIdNum
		// still counts 4, so the deleted row stays stored.
		assertTrue(sd.delete("r1"));
		assertEquals("2", costs(sd.selectLastyear(CAR)));
		assertEquals("2,3,4", costs(sd.selectShow(CAR)));
		assertEquals(5, sd.select().getCount());
		assertEquals(4, sd.selectIdNum(CAR));
		sd.close();
	}

	@Test
	public void aRecordWithoutADateLeavesTheFuelYearsAsTheOthersGiveThem() {
		record("r1", "加油", "300", "2019-05-01");
		// A row with an empty date adds no entry of its own to the fuel year spinner.
		record("r2", "加油", "200", "");
		fuel a = Robolectric.buildActivity(fuel.class).setup().get();
		assertEquals("近一年,2019", entries((Spinner) a.findViewById(R.id.fuel_year_spinner)));
	}

	@Test
	public void aLonePointCountsAsZeroAndACommaLocaleStillWritesAPoint() {
		record("r1", "加油", "150", TODAY);
		java.util.Locale locale = java.util.Locale.getDefault();
		// A German default locale writes decimals with a comma. The amount field must still read
		// with a point, and the locale is restored in finally because the default is shared by
		// later tests.
		java.util.Locale.setDefault(java.util.Locale.GERMANY);
		try {
			addFuel a = Robolectric.buildActivity(addFuel.class).setup().get();
			// A lone "." counts as zero. A total of 100 at price 7.3 gives 13.698…, shown as
			// "13.7". In the editor, the stored price 7.5 gives 100 / 7.5 = 13.33…, shown as
			// "13.3".
			type(a, R.id.addfuel_oilprices_edittext, "7.3");
			type(a, R.id.addfuel_total_edittext, ".");
			assertEquals("0", text(a, R.id.addfuel_amount_edittext));
			type(a, R.id.addfuel_total_edittext, "100");
			assertEquals("13.7", text(a, R.id.addfuel_amount_edittext));
			fuel f = Robolectric.buildActivity(fuel.class).setup().get();
			idle();
			ListView lv = list(f, R.id.fuel_listView);
			lv.performItemClick(lv.getChildAt(0), 0, 0);
			EditFuel edit = next(f, EditFuel.class);
			type(edit, R.id.editfuel_total_edittext, ".");
			assertEquals("0", text(edit, R.id.editfuel_amount_edittext));
			type(edit, R.id.editfuel_total_edittext, "100");
			assertEquals("13.3", text(edit, R.id.editfuel_amount_edittext));
		} finally {
			java.util.Locale.setDefault(locale);
		}
	}
}
