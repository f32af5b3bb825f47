/*
 * Robolectric tests of the overview activity `main` against the stub service in `WebServiceRule`.
 * Helpers write a car, spend records and a city straight into the app's databases and preferences,
 * then build the activity. `settle()` drains AsyncTasks and the main looper before the assertions
 * read views, the WebView's last chart URL and the log lines the screen writes. Static fields on
 * `publicData` carry state between screens and between tests, so they are reset before each test.
 * The tests cover the welcome screen, fuel figures, chart months, the consumption rank, the city
 * chooser and the share screen.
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
import android.app.Application;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.text.Html;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.meldebex.android.secretary.data.carName;
import com.meldebex.android.secretary.data.publicData;
import com.meldebex.android.secretary.data.spendData;

import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** The overview tab, its city chooser and its share screen. */
@RunWith(RobolectricTestRunner.class)
public class OverviewTest {

	/**
	 * One car id keys the car row and every spend record; `car()` also makes it the current car so
	 * the overview shows these records.
	 */
	private static final String CAR = "000000000000000_and_1700000000000";
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Tests seed consumption data with `web.call("insertOilData", ...)` and compute the expected
	 * limit text from `web.service`.
	 */
	@Rule
	public final WebServiceRule web = new WebServiceRule();

	/**
	 * These statics outlive a single test in the same JVM. `newAddOil` false means no upload is
	 * pending, and `totalL` goes back to its "--" placeholder.
	 */
	@Before
	public void startService() throws Exception {
		publicData.newAddOil = false;
		publicData.totalL = "--";
	}

	/**
	 * The plate is shown as prefix plus "●" plus "12345" ("京A●12345"). The prefix decides whether
	 * a limit is asked for, and prdid is the group the rank is looked up in.
	 */
	private void car(String prefix, String prdid) {
		carName cars = new carName(app);
		cars.insert(CAR, "我的车", prefix, "12345", "", "", "", "", prdid);
		cars.close();
		new publicData().setCurrentCarID(app, CAR);
		new publicData().setCurrentPrdID(app, prdid);
	}

	/**
	 * The record id is the date followed by the type, and cost, litres and km are passed as
	 * strings in that order.
	 */
	private void record(String type, String cost, String litres, String km, String dt) {
		spendData sd = new spendData(app);
		sd.insert(CAR, dt + type, type, cost, litres, km, "7", "1", dt, "");
		sd.close();
	}

	/**
	 * The overview reads the city from the "location" preferences, for both the city button and
	 * the weather.
	 */
	private void city(String name) {
		app.getSharedPreferences("location", 0).edit().putString("city", name).commit();
	}

	/** "yyyy-MM-dd" of today moved by the given months. */
	private static String monthsFromNow(int months) {
		// Calendar clamps the day to the target month, so from 2024-03-31 a step of -1 gives
		// 2024-02-29.
		Calendar c = Calendar.getInstance();
		c.add(Calendar.MONTH, months);
		return new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
	}

	/** Runs the main looper until no AsyncTask is left (each task's service call included). */
	private static void settle() throws Exception {
		ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		// The loop needs three quiet rounds in a row because a finished task can post to the
		// looper, and that can start another task. It is capped at 200 rounds of 20 ms, about 4 s.
		for (int quiet = 0, i = 0; quiet < 3 && i < 200; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			quiet = pool.getActiveCount() == 0 && pool.getQueue().isEmpty() ? quiet + 1 : 0;
			Thread.sleep(20);
		}
		// One last idle delivers the result of the task that finished in the final round.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static int icon(Activity a, int id) {
		// This gives the resource id the ImageView's drawable was created from, which is compared
		// with R.drawable constants.
		return shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	/** The overview with a car, once its tasks are done. */
	private static ActivityController<main> overview() throws Exception {
		// `setup()` runs create, start and resume, and `settle()` then waits out the loads those
		// steps begin.
		ActivityController<main> ctl = Robolectric.buildActivity(main.class).setup();
		settle();
		return ctl;
	}

	private static <T extends Activity> T next(Activity from, Class<T> c) {
		// The started intent is checked for its target class and then reused, so its extras reach
		// the new activity.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(c.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(c, intent).setup().get();
	}

	/** The chart call's twelve points as "yyyy-MM" of each point's time to its amount, in order. */
	private static Map<String, Double> plot(main a) {
		// The chart is drawn by a javascript: URL. Each point is "[ 'millis', amount]", and the
		// millis are turned into a "yyyy-MM" key in the default time zone.
		String url = shadowOf((WebView) a.findViewById(R.id.over_chart_webView)).getLastLoadedUrl();
		assertTrue(url, url.startsWith("javascript:$.plot(\"\" , [{\"label\": \"\" , \"data\": [[ '"));
		Map<String, Double> points = new LinkedHashMap<String, Double>();
		Matcher m = Pattern.compile("\\[ '(\\d+)', ([0-9.]+)\\]").matcher(url);
		while (m.find()) {
			points.put(new SimpleDateFormat("yyyy-MM").format(Long.parseLong(m.group(1))), Double.valueOf(m.group(2)));
		}
		// Two points in the same month would collapse into one key, so this count also checks that
		// the months are distinct.
		assertEquals(url, 12, points.size());
		return points;
	}

	/** The last DrawIngColor call's values (the by-type chart). */
	private static String typeChart() {
		// The screen logs the by-type chart's comma-separated values under the tag "showbar"; only
		// the latest line is read.
		List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("showbar");
		return logs.get(logs.size() - 1).msg;
	}

	private String rank(String prdid, String consume) throws Exception {
		// This asks the stub service directly, outside the activity, for the rank of a consumption
		// within prdid's group.
		return new JSONObject(web.call("returnOilRank", "type", "Android", "prdid", prdid, "consume", consume))
				.getString("message");
	}

	/** jisuan's example (40 L at 1000 km, 35 L at 1500 km, 30 L at 1900 km) and a service, in the last three months. */
	private void exampleFills() {
		record("加油", "280", "40", "1000", monthsFromNow(-2));
		record("加油", "245", "35", "1500", monthsFromNow(-1));
		record("保养", "500", "", "", monthsFromNow(-1));
		record("加油", "210", "30", "1900", monthsFromNow(0));
	}

	@Test
	public void withoutACarTheWelcomeScreensButtonAddsOne() {
		main a = Robolectric.buildActivity(main.class).setup().get();
		a.findViewById(R.id.addcar_add_imageButton).performClick();
		assertEquals(AddCar.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void theOverviewShowsCarLimitWeatherFuelChartRankAndUploadsANewRefuelling() throws Exception {
		car("京A", "P1");
		city("北京");
		// This fill, two years back, falls outside the last-year period but still counts in the
		// total average.
		record("加油", "350", "50", "500", (LocalDate.now().getYear() - 2) + "-06-15");
		record("加油", "280", "40", "1000", monthsFromNow(-2));
		record("加油", "245", "35", "1500", monthsFromNow(-1));
		record("保养", "500", "", "", monthsFromNow(-1));
		// P1 gets 7.0 and 9.5 before the screen opens. P2's 1.0 lies in another group and must not
		// affect P1's rank.
		web.call("insertOilData", "type", "Android", "prdid", "P1", "consume", "7.0");
		web.call("insertOilData", "type", "Android", "prdid", "P1", "consume", "9.5");
		web.call("insertOilData", "type", "Android", "prdid", "P2", "consume", "1.0");
		ActivityController<main> ctl = overview();
		ctl.get().findViewById(R.id.overview_record_button).performClick();
		addFuel add = next(ctl.get(), addFuel.class);
		// Main is paused and stopped, so returning to it through restart and resume reruns its
		// loading with the new fill.
		ctl.pause().stop();
		// jisuan's example: this third fill of 30 L at 1900 km after 40 L at 1000 km and 35 L at 1500 km
		type(add, R.id.addfuel_oilprices_edittext, "7");
		type(add, R.id.addfuel_total_edittext, "210");
		type(add, R.id.addfuel_mileage_editText, "1900");
		add.findViewById(R.id.addfuel_date_button).performClick();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		LocalDate today = LocalDate.now();
		// DatePickerDialog months are zero-based, so the month value is reduced by one.
		picker.updateDate(today.getYear(), today.getMonthValue() - 1, today.getDayOfMonth());
		picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
		// The date button is only updated once the picker's callback has run on the looper.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(today.toString(), text(add, R.id.addfuel_date_button));
		add.findViewById(R.id.addfuel_record_button).performClick();
		// Recording a fill closes the form and flags a new fill for upload.
		assertTrue(add.isFinishing() && publicData.newAddOil);
		ctl.restart().start().resume();
		main a = ctl.get();
		settle();
		// The reload uploaded the new consumption and cleared the flag.
		assertFalse(publicData.newAddOil);

		assertEquals("我的车", ((TextView) a.findViewById(R.id.overview_selectcar_button)).getText().toString());
		assertEquals("京A●12345", text(a, R.id.overview_plate_textView));
		// The expected limit comes from the same service for today; empty tail numbers show as
		// "_".
		JSONObject limit = new JSONObject(web.service.synCarCodeLimit(LocalDate.now()));
		String n1 = limit.getString("num1");
		assertEquals(n1.isEmpty() ? "今日尾号_和_限行" : "今日尾号" + n1 + "和" + limit.getString("num2") + "限行",
				text(a, R.id.overview_limit_textview));

		assertEquals("北京▼", text(a, R.id.overview_cityselect_button));
		// The weather text and icons are what the web rule serves for 北京.
		assertEquals("较适宜", text(a, R.id.overview_watch_textView));
		assertEquals(R.drawable.d00, icon(a, R.id.overview_toady_imageView));
		assertEquals(R.drawable.d01, icon(a, R.id.overview_after_imageView));
		// The calendar view shows the day of the month, characters 8 and 9 of "yyyy-MM-dd".
		assertEquals(today.toString().substring(8), text(a, R.id.overview_calendar_ImageView));

		String period = text(a, R.id.overview_fuelmessage_textView);
		// (40 + 35) L over 1900 − 1000 = 900 km is 8.33, shown as 8.3; the last fill's 30 L is not
		// counted.
		assertTrue(period, period.startsWith("平均油耗: 8.3L/100KM 里程: 900.0KM") && period.contains("油耗: 75.0L"));
		// all four fills: (50 + 40 + 35) L over 1400 km
		assertEquals("总平均油耗: 8.9L/100KM", text(a, R.id.overview_totalfuel_textview));

		Map<String, Double> months = plot(a);
		// The first point is eleven months back, so the twelve-month window ends with the current
		// month.
		assertEquals(monthsFromNow(-11).substring(0, 7), months.keySet().iterator().next());
		Map<String, Double> sums = new HashMap<String, Double>();
		sums.put(monthsFromNow(-2).substring(0, 7), 280.0);
		// Last month holds the 245 fill plus the 500 service; the two-year-old fill lies outside
		// the window.
		sums.put(monthsFromNow(-1).substring(0, 7), 745.0);
		sums.put(monthsFromNow(0).substring(0, 7), 210.0);
		for (Map.Entry<String, Double> e : months.entrySet()) {
			assertEquals(e.getKey(), sums.containsKey(e.getKey()) ? sums.get(e.getKey()) : 0.0, e.getValue(), 0);
		}
		// Fuel is 280 + 245 + 210 = 735 and the service adds 500 in the second category, out of
		// eight.
		assertEquals("735.0,500.0,0.0,0.0,0.0,0.0,0.0,0.0", typeChart());

		// 8.9 among P1's 7.0 and 9.5, asked before the upload; then it is stored
		assertEquals("2", text(a, R.id.overview_paiminag_textView));
		// 10 now ranks behind 7.0, 9.5 and the uploaded 8.9, giving "4"; were P2's 1.0 counted,
		// the first assertion would not read "2".
		assertEquals("4", rank("P1", "10"));
	}

	@Test
	public void aCityChosenByProvinceShowsOnTheOverviewWithItsWeather() throws Exception {
		car("京A", "");
		ActivityController<main> ctl = overview();
		// With no city stored, the button shows only the arrow.
		assertEquals("▼", text(ctl.get(), R.id.overview_cityselect_button));
		ctl.get().findViewById(R.id.overview_cityselect_button).performClick();
		selectcity s = next(ctl.get(), selectcity.class);
		ListView list = (ListView) s.findViewById(R.id.selectcity_list);
		assertEquals("北京", list.getItemAtPosition(0));
		// The first tap, at position 23, picks the province 广东 and keeps the screen open on its
		// cities.
		list.performItemClick(null, 23, 23);
		assertEquals("广东", text(s, R.id.selectcity_showcity_text));
		// The second tap, at position 0, picks that province's first city and closes the chooser.
		list.performItemClick(null, 0, 0);
		assertTrue(s.isFinishing());

		ctl.pause().stop().restart().start().resume();
		main a = ctl.get();
		// The city name appears as soon as main resumes; the weather needs `settle()`.
		assertEquals("广州▼", text(a, R.id.overview_cityselect_button));
		settle();
		assertEquals("不宜", text(a, R.id.overview_watch_textView));
		assertEquals(R.drawable.d16, icon(a, R.id.overview_toady_imageView));
	}

	@Test
	public void theShareScreenPostsTheFuelSummaryWithItsCount() throws Exception {
		car("京A", "");
		exampleFills();
		main a = overview().get();
		a.findViewById(R.id.overview_sina_Imagebutton).performClick();
		sinaweibo s = next(a, sinaweibo.class);
		String message = ((EditText) s.findViewById(R.id.sinaweibo_editText)).getText().toString();
		assertEquals(Html.fromHtml(publicData.shareMessage).toString(), message);
		// Every example fill falls within the last year, so the period and total averages are both
		// (40 + 35) / 900 = 8.3.
		assertTrue(message, message.startsWith("平均油耗: 8.3L/100KM") && message.endsWith("总平均油耗: 8.3L/100KM"));
		// The counter shows the length of the prefilled text.
		assertEquals(String.valueOf(message.length()), text(s, R.id.sinaweibo_inputnum_textView));
		assertTrue(((CheckBox) s.findViewById(R.id.sinaweibo_sina_checkBox)).isChecked());

		s.findViewById(R.id.sinaweibo_share_button).performClick();
		settle();
		assertEquals("分享成功！", ShadowToast.getTextOfLatestToast());
		List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("Weibo");
		String posted = logs.get(logs.size() - 1).msg;
		// The stub logs each post under "Weibo" as "statuses/update " followed by JSON, and its
		// "text" must equal the edited message.
		assertEquals(message, new JSONObject(posted.substring("statuses/update ".length())).getString("text"));
	}

	@Test
	public void onlyBeijingPlatesAskForTheLimit() throws Exception {
		// A Shanghai prefix leaves the limit line empty.
		car("沪A", "");
		main a = overview().get();
		assertEquals("", text(a, R.id.overview_limit_textview));
	}

	@Test
	public void aSingleFillGivesNoFigureNoRankAndNoUpload() throws Exception {
		// With one fill there is no pair of odometer readings, so neither average is computed.
		car("京A", "P9");
		record("加油", "300", "40", "1000", monthsFromNow(0));
		publicData.newAddOil = true;
		main a = overview().get();
		// The figures show "--", 0 km and an empty rank.
		assertTrue(text(a, R.id.overview_fuelmessage_textView).startsWith("平均油耗: --L/100KM 里程: 0.0KM"));
		assertEquals("总平均油耗: --L/100KM", text(a, R.id.overview_totalfuel_textview));
		assertEquals("", text(a, R.id.overview_paiminag_textView));
		// No upload happened, so the flag set before the screen opened is still true and the
		// service's P9 rank stays at "0".
		assertTrue(publicData.newAddOil);
		assertEquals("0", rank("P9", "0.0"));
	}

	@Test
	public void yearsOfTheRecordsChooseTheFuelSummaryAndTheChartsMonths() throws Exception {
		car("京A", "");
		record("加油", "280", "40", "1000", "2019-03-01");
		record("保养", "500", "20", "1200", "2019-04-01"); // its litres are not fuel, its mileage counts
		record("加油", "210", "30", "1400", "2019-05-01");
		record("加油", "175", "25", "2400", "2021-08-01");
		// `getLastyear()` gives the month a year ago, so the current year and the previous one
		// both appear in the spinner.
		record("停车", "99", "", "", new publicData().getLastyear()); // the month a year ago
		record("停车", "10", "", "", monthsFromNow(0));
		main a = overview().get();
		Spinner fuel = (Spinner) a.findViewById(R.id.overview_fuelselect_spinner);
		int year = LocalDate.now().getYear();
		// The spinner lists the last-year entry first, then each year that holds records, newest
		// first.
		assertEquals("近一年," + year + "," + (year - 1) + ",2021,2019", entries(fuel));
		assertEquals(10.0, plot(a).get(monthsFromNow(0).substring(0, 7)), 0);
		// Only the two parking spends fall in the last year, 99 + 10 = 109, in the fourth
		// category; every fill is older.
		assertEquals("0.0,0.0,0.0,109.0,0.0,0.0,0.0,0.0", typeChart());

		// The last entry is 2019.
		fuel.setSelection(fuel.getCount() - 1);
		settle();
		// The 2019 fills at 1000 km and 1400 km give 400 km, and the first fill's 40 L makes 10.0
		// per 100 km. The service's 20 L is not counted.
		assertTrue(text(a, R.id.overview_fuelmessage_textView).startsWith("平均油耗: 10.0L/100KM 里程: 400.0KM"));
		assertTrue(text(a, R.id.overview_fuelmessage_textView).contains("油耗: 40.0L"));
		// (40 + 30) L over 1400 km
		assertEquals("总平均油耗: 5.0L/100KM", text(a, R.id.overview_totalfuel_textview));

		Spinner time = (Spinner) a.findViewById(R.id.overview_timeselect_spinner);
		// The last time choice switches the chart to the twelve months of 2019.
		time.setSelection(time.getCount() - 1);
		shadowOf(Looper.getMainLooper()).idle();
		Map<String, Double> months = plot(a);
		assertEquals("[2019-01, 2019-02, 2019-03, 2019-04, 2019-05, 2019-06, 2019-07, 2019-08, 2019-09, 2019-10, 2019-11, 2019-12]",
				months.keySet().toString());
		assertEquals("[0.0, 0.0, 280.0, 500.0, 210.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0]", months.values().toString());
		// The 2019 fuel is 280 + 210 = 490, beside the 500 service.
		assertEquals("490.0,500.0,0.0,0.0,0.0,0.0,0.0,0.0", typeChart());
	}

	@Test
	public void aSpendWhoseMonthCannotBeReadCountsByTypeOnly() throws Exception {
		car("京A", "");
		record("停车", "10", "", "", "2019-3-01");
		main a = overview().get();
		Spinner time = (Spinner) a.findViewById(R.id.overview_timeselect_spinner);
		time.setSelection(time.getCount() - 1);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("0.0,0.0,0.0,10.0,0.0,0.0,0.0,0.0", typeChart());
	}
}
