/*
 * Robolectric tests for the report screens: the tab host, the statistics list, the spending pies
 * and the fuel-consumption ranking. Before each test one car and its product id are stored with
 * carName and set as current through publicData. Tests add spending records through spendData,
 * build an activity and compare the texts, drawable resources and widths it shows. The ranking
 * tests first post consumption figures to the web service held by the rule, then wait with await
 * until the screen finishes its background load. The static publicData fields totalL and
 * allMileage outlive a test, so the teardown resets them.
 */
package com.meldebex.android.secretary;

import static com.meldebex.android.secretary.ScreenHelpers.await;
import static com.meldebex.android.secretary.ScreenHelpers.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.meldebex.android.secretary.data.carName;
import com.meldebex.android.secretary.data.publicData;
import com.meldebex.android.secretary.data.spendData;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Report tabs, statistics, spending pies, fuel ranking. */
@RunWith(RobolectricTestRunner.class)
public class ReportsTest {

	/**
	 * Key of the one car that every record is added under and that setup makes the current car.
	 */
	private static final String CAR = "000000000000000_and_1700000000000";
	/** A product of data.json, official figure 7.1 L: tiers of 1 L from 5 L. */
	private static final String PRD = "101101";
	/**
	 * Model name stored with the car; the ranking shows it as its heading.
	 */
	private static final String PRDNAME = "奥迪A4L 2013款 35 TFSI 舒适型";
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * The rule holds the web service that insertOil posts to; one test stops it to make loading
	 * fail.
	 */
	@Rule
	public final WebServiceRule web = new WebServiceRule();
	/**
	 * Gives each added record its own id, r0, r1 and so on; JUnit builds a new instance per test,
	 * so it restarts at zero.
	 */
	private int record;

	@Before
	public void carAndService() throws Exception {
		carName cars = new carName(app);
		cars.insert(CAR, "我的车", "京A", "12345", "1011", "101", "1", PRDNAME, PRD);
		cars.close();
		new publicData().setCurrentCarID(app, CAR);
		new publicData().setCurrentPrdID(app, PRD);
	}

	@After
	public void stop() {
		// These statics are shared by all tests. Setting allMileage back to "0" lets the
		// statistics test's await see a fresh value. Setting totalL back to "--" means a ranking
		// without a consumption figure marks no tier.
		publicData.totalL = "--";
		publicData.allMileage = "0";
	}

	/**
	 * Arguments are the type, cost, litres, mileage and date; the other columns get the same fixed
	 * values for every record.
	 */
	private void add(String type, String cost, String litres, String mileage, String dt) {
		spendData sd = new spendData(app);
		sd.insert(CAR, "r" + record++, type, cost, litres, mileage, "7.5", "1", dt, "");
		sd.close();
	}

	/** The date {@code months} months before today, on day {@code day} of that month (0: today's day). */
	private static String monthsAgo(int months, int day) {
		Calendar c = Calendar.getInstance();
		// The day is set before the months are taken off, so monthsAgo(14, 1) gives the first of
		// the month fourteen months back.
		if (day > 0) {
			c.set(Calendar.DAY_OF_MONTH, day);
		}
		c.add(Calendar.MONTH, -months);
		return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(c.getTime());
	}

	private static int resId(View v, boolean background) {
		// Reads the resource id that Robolectric's shadow recorded when it created the drawable:
		// the background for buttons, the image for ImageViews.
		return shadowOf(background ? v.getBackground() : ((ImageView) v).getDrawable()).getCreatedFromResId();
	}

	// ---- report tabs

	@Test
	public void theTabButtonsSwitchTabsAndShowThePressedImage() {
		baobiao_top top = Robolectric.buildActivity(baobiao_top.class).setup().get();
		TabHost tabs = (TabHost) top.findViewById(android.R.id.tabhost);
		int[] buttons = { R.id.top_tab_button_0, R.id.top_tab_button_1, R.id.top_tab_button_2 };
		// The screen opens on the middle tab, so the first button shows its normal image and the
		// second its selected one.
		assertEquals(1, tabs.getCurrentTab());
		assertEquals(R.drawable.tongji_button_back, resId(top.findViewById(buttons[0]), true));
		assertEquals(R.drawable.baobiao_button_select, resId(top.findViewById(buttons[1]), true));

		// Each click selects its own tab, shows that button's pressed image and turns the last
		// pressed button back to normal.
		top.findViewById(buttons[2]).performClick();
		assertEquals(2, tabs.getCurrentTab());
		assertEquals(R.drawable.baobiao_button_back, resId(top.findViewById(buttons[1]), true));
		assertEquals(R.drawable.ranking_press, resId(top.findViewById(buttons[2]), true));
		top.findViewById(buttons[0]).performClick();
		assertEquals(0, tabs.getCurrentTab());
		assertEquals(R.drawable.tongji_button_select, resId(top.findViewById(buttons[0]), true));
		assertEquals(R.drawable.ranking, resId(top.findViewById(buttons[2]), true));

		// The cancel button closes the whole report screen.
		top.findViewById(R.id.bingtu_cancel_button).performClick();
		assertTrue(top.isFinishing());
	}

	// ---- statistics

	/** The statistics rows as "name value" or the title. */
	private static String rows(tongji t) {
		ListView lv = (ListView) t.findViewById(R.id.tongji_listView);
		ListAdapter adapter = lv.getAdapter();
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < adapter.getCount(); i++) {
			View row = adapter.getView(i, null, lv);
			// A row is treated as a title when its title layout is visible. Otherwise it gives its
			// name and value separated by a space. Rows are joined with "|".
			boolean title = row.findViewById(R.id.tongji_title_relativeLayout).getVisibility() == View.VISIBLE;
			sb.append(i > 0 ? "|" : "").append(title ? text(row, R.id.tongji_title_textView)
					: text(row, R.id.tongji_name_textView) + " " + text(row, R.id.tongji_value_textView));
		}
		return sb.toString();
	}

	@Test
	public void theStatisticsShowTotalsAndDailyFiguresOfTheRefuellings() throws Exception {
		add("加油", "300", "40", "1000", "2024-01-01");
		add("加油", "262", "35", "1500", "2024-01-11");
		add("加油", "225", "30", "1900", "2024-01-21");
		// the overview works out the total mileage over all records, not only the picked year's
		Robolectric.buildActivity(main.class).setup();
		await(() -> !"0".equals(publicData.allMileage));
		tongji t = Robolectric.buildActivity(tongji.class).setup().get();
		// Worked figures: mileage 1900 − 1000 = 900; days 1 Jan to 21 Jan = 20. The average leaves
		// out the latest fill: (40 + 35) / 900 × 100 = 8.33. The daily figures divide by the 20
		// days: 900 / 20 = 45.00, 75 / 20 = 3.75 and (787 − 225) / 20 = 28.10.
		assertEquals("总数据|总里程 900.0公里|总油费 787.0元|总日数 20日|加油次数 3次|总加油量 105.0升"
				+ "|总平均油耗 8.33升/百公里|每日数据|每日里程 45.00公里|每日用油量 3.75升|每日花费 28.10元", rows(t));
	}

	@Test
	public void theDayCountSpansTheRefuellingsOnlyAndTheLastFillIsTheLatestByDate() {
		// The service and repair records fall outside the refuelling dates and must not stretch
		// the day count.
		add("保养", "500", "", "", "2023-12-01");
		add("加油", "200", "25", "", "2024-01-31");
		add("加油", "300", "40", "", "2024-01-06");
		add("维修", "800", "", "", "2024-03-01");
		// Set directly here instead of through the main screen.
		publicData.allMileage = "500.0";
		String rows = rows(Robolectric.buildActivity(tongji.class).setup().get());
		// 6 to 31 Jan is 25 days. The 31 Jan fill of 25 L is the latest even though it was added
		// first, so the average is (65 − 25) / 500 × 100 = 8.00.
		assertTrue(rows, rows.contains("总日数 25日|加油次数 2次|总加油量 65.0升|总平均油耗 8.00升/百公里"));
		// 500 / 25 = 20.00 km, 40 / 25 = 1.60 L and (500 − 200) / 25 = 12.00.
		assertTrue(rows, rows.endsWith("每日里程 20.00公里|每日用油量 1.60升|每日花费 12.00元"));
	}

	// ---- spending pies

	/** A quick right-to-left swipe over the view. */
	private static void swipeLeft(View v) {
		// Down at x 300, a move to 200 and up at 40 within 60 ms: a fast 260 px leftward fling.
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, 100, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_MOVE, 200, 100, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, 40, 100, 0));
	}

	private static String legend(Activity a, int[] ids) {
		StringBuilder sb = new StringBuilder();
		for (int id : ids) {
			TextView tv = (TextView) a.findViewById(id);
			// Only visible entries count, so a hidden share adds nothing to the string.
			if (tv.getVisibility() == View.VISIBLE) {
				sb.append(tv.getText()).append('|');
			}
		}
		return sb.toString();
	}

	private static final int[] ALL = { R.id.all_textView0, R.id.all_textView1, R.id.all_textView2,
			R.id.all_textView3, R.id.all_textView4, R.id.all_textView5, R.id.all_textView6, R.id.all_textView7 };
	private static final int[] HALF = { R.id.halfyear_textView0, R.id.halfyear_textView1,
			R.id.halfyear_textView2, R.id.halfyear_textView3, R.id.halfyear_textView4, R.id.halfyear_textView5,
			R.id.halfyear_textView6, R.id.halfyear_textView7 };
	private static final int[] MONTH = { R.id.month_textView0, R.id.month_textView1, R.id.month_textView2,
			R.id.month_textView3, R.id.month_textView4, R.id.month_textView5, R.id.month_textView6,
			R.id.month_textView7 };

	@Test
	public void thePiesShowEachTypesShareAndAmountsAndASwipeTurnsThePage() {
		add("加油", "300", "40", "1000", monthsAgo(0, 0));
		add("保养", "500", "", "", monthsAgo(0, 0));
		add("停车", "20", "", "", monthsAgo(0, 0));
		add("过路", "180", "", "", monthsAgo(4, 0));
		add("保险", "1000", "", "", monthsAgo(24, 0));
		bingtu b = Robolectric.buildActivity(bingtu.class).setup().get();

		// Total 2000: 300 / 2000 = 15% and 20 / 2000 = 1%. A one-digit share is padded with a
		// space.
		assertEquals("加油15%|保养25%|停车1% |过路9% |保险50%|", legend(b, ALL));
		// The swatch beside the 1% entry is hidden while its text stays.
		assertEquals(View.GONE, b.findViewById(R.id.all_color_imageView2).getVisibility());
		assertEquals("2000.0元", text(b, R.id.all_message_all_textView));
		// The half-year pie drops the record from two years back: 1000 in all, so 180 / 1000 =
		// 18%.
		assertEquals("加油30%|保养50%|停车2% |过路18%|", legend(b, HALF));
		// The month figure is 1000 / 6 = 166.7 and the day figure is that divided by 30, giving
		// 5.6.
		assertEquals("1000.0元|1000.0元|166.7元|5.6元", text(b, R.id.halfyear_message_all_textView) + "|"
				+ text(b, R.id.halfyear_message_year_textView) + "|" + text(b, R.id.halfyear_message_month_textView)
				+ "|" + text(b, R.id.halfyear_message_day_textView));
		// 820 in all, from this month's three records: 300 / 820 rounds to 37% and 500 / 820 to
		// 61%.
		assertEquals("加油37%|保养61%|停车2% |", legend(b, MONTH));
		// The month figure is 820 / 3 = 273.3 and the day figure is 273.3 / 30 = 9.1.
		assertEquals("820.0元|820.0元|273.3元|9.1元", text(b, R.id.month_message_all_textView) + "|"
				+ text(b, R.id.month_message_year_textView) + "|" + text(b, R.id.month_message_month_textView)
				+ "|" + text(b, R.id.month_message_day_textView));
		for (int pie : new int[] { R.id.all_bing_linearlayout, R.id.halfyear_bing_linearlayout,
				R.id.month_bing_linearlayout }) {
			// Each pie layout holds a single chart view, so setting it up does not add a second
			// one.
			assertEquals(1, ((ViewGroup) b.findViewById(pie)).getChildCount());
		}

		ViewFlipper flipper = (ViewFlipper) b.findViewById(R.id.flipper);
		swipeLeft(flipper);
		// The swipe moves the flipper from page 0 to page 1, and the page dots follow it.
		assertEquals(1, flipper.getDisplayedChild());
		assertEquals(R.drawable.radio_back, resId(b.findViewById(R.id.bingtu_radio_imageView1), false));
		assertEquals(R.drawable.radio_select, resId(b.findViewById(R.id.bingtu_radio_imageView2), false));
	}

	@Test
	public void theYearlyMonthlyAndDailyFiguresDivideByTheYearsAndMonthsWithRecords() {
		String first = monthsAgo(14, 1);
		String today = monthsAgo(0, 0);
		add("保养", "400", "", "", first);
		add("停车", "400", "", "", first);
		add("维修", "400", "", "", today);
		bingtu b = Robolectric.buildActivity(bingtu.class).setup().get();
		// 1200 over the two calendar years that have records gives 600.
		assertEquals("600.0元", text(b, R.id.all_message_year_textView)); // two years
		// months from the first record to today: 14, one more once today is past the first's day
		boolean past = !today.endsWith("-01");
		// 1200 / 15 = 80.0 or 1200 / 14 = 85.7. The daily figure is the monthly figure divided by
		// 30.
		assertEquals(past ? "80.0元|2.7元" : "85.7元|2.9元", text(b, R.id.all_message_month_textView) + "|"
				+ text(b, R.id.all_message_day_textView));
	}

	@Test
	public void withoutRecordsEveryShareIsHiddenAndTheFiguresAreZero() {
		bingtu b = Robolectric.buildActivity(bingtu.class).setup().get();
		assertEquals("", legend(b, ALL) + legend(b, HALF) + legend(b, MONTH));
		// With no records the divisions still give 0.0 instead of failing.
		assertEquals("0.0元|0.0元|0.0元", text(b, R.id.all_message_all_textView) + "|"
				+ text(b, R.id.all_message_year_textView) + "|" + text(b, R.id.all_message_month_textView));
	}

	// ---- fuel ranking

	private static void insertOil(String prdid, String consume) throws Exception {
		// Builds a SOAP 1.1 call with three properties and the .NET encoding flag set, then posts
		// it to the service.
		SoapObject rpc = new SoapObject("http://api.meldebex.com/", "insertOilData");
		rpc.addProperty("type", "Android");
		rpc.addProperty("prdid", prdid);
		rpc.addProperty("consume", consume);
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		envelope.dotNet = true;
		envelope.setOutputSoapObject(rpc);
		new HttpTransportSE("http://api.meldebex.com/secretary/ws.php").call("http://api.meldebex.com/insertOilData",
				envelope);
	}

	private static final int[] BARS = { R.id.ranking_key_button1, R.id.ranking_key_button2,
			R.id.ranking_key_button3, R.id.ranking_key_button4, R.id.ranking_key_button5, R.id.ranking_key_button6,
			R.id.ranking_key_button7 };

	private static ranking loaded() throws Exception {
		// The ranking loads in the background. It is ready once the main layout becomes visible.
		final ranking r = Robolectric.buildActivity(ranking.class).setup().get();
		await(() -> r.findViewById(R.id.ranking_all_linearLayout).getVisibility() == View.VISIBLE);
		return r;
	}

	@Test
	public void theRankingShowsTheTiersCountsAndMarksTheSendersTier() throws Exception {
		for (String c : new String[] { "4.8", "5.5", "6.2", "7.0", "7.3", "8.4", "12.0" }) {
			insertOil(PRD, c);
		}
		// Counted for its own model only, so the ranking shows 7 figures.
		insertOil("201101", "7.2"); // another model's figure
		publicData.totalL = "7.5"; // the overview's overall consumption
		ranking r = loaded();

		assertEquals(PRDNAME, text(r, R.id.ranking_carName_textView));
		// Five of the posted figures lie below 7.5, which gives rank 6. 7.1L is the product's
		// official figure.
		assertEquals("7|6|7.3L|7.1L", text(r, R.id.ranking_num_textview) + "|" + text(r, R.id.ranking_ranking_textView)
				+ "|" + text(r, R.id.ranking_userOil_textView) + "|" + text(r, R.id.ranking_company_textView));
		int[] keys = { R.id.ranking_key_textView1, R.id.ranking_key_textView4, R.id.ranking_key_textView7 };
		assertEquals("10L以上|7-8L|5L以下", text(r, keys[0]) + "|" + text(r, keys[1]) + "|" + text(r, keys[2]));
		int[] users = { R.id.ranking_user_textView1, R.id.ranking_user_textView2, R.id.ranking_user_textView3,
				R.id.ranking_user_textView4, R.id.ranking_user_textView5, R.id.ranking_user_textView6,
				R.id.ranking_user_textView7 };
		StringBuilder counts = new StringBuilder();
		for (int id : users) {
			counts.append(text(r, id)).append(' ');
		}
		// Tiers from the highest down: 12.0 | none | 8.4 | 7.0 and 7.3 | 6.2 | 5.5 | 4.8.
		assertEquals("1人 0人 1人 2人 1人 1人 1人 ", counts.toString());
		// The red bar is the 7-8 L tier that holds the 7.5 consumption, and it is the only one.
		assertEquals(R.drawable.statements_red, resId(r.findViewById(R.id.ranking_key_button4), true));
		assertEquals(1, countRed(r));
	}

	private static int countRed(Activity r) {
		int red = 0;
		for (int id : BARS) {
			View bar = r.findViewById(id);
			// Bars with no background are skipped before the shadow is read.
			if (bar.getBackground() != null && shadowOf(bar.getBackground()).getCreatedFromResId() == R.drawable.statements_red) {
				red++;
			}
		}
		return red;
	}

	@Test
	public void eachTiersBarIsItsShareOfTheWidthLessFifty() throws Exception {
		for (String c : new String[] { "4.5", "6.5", "6.6", "6.9" }) {
			insertOil(PRD, c);
		}
		ranking r = loaded();
		// Bars share the layout width less 50 px. With a len of 400, three of four figures give
		// (int)(0.75 × 400) = 300.
		int len = r.findViewById(R.id.ranking_len_LinearLayout).getWidth() - 50;
		assertTrue(len > 0);
		// 6.5, 6.6 and 6.9 fall in the 6-7 L tier, and 4.5 in the lowest.
		int[] shares = { 0, 0, 0, 0, 3, 0, 1 }; // VII .. I
		for (int i = 0; i < 7; i++) {
			assertEquals((int) (shares[i] / 4.0 * len), ((Button) r.findViewById(BARS[i])).getMinWidth());
		}
	}

	@Test
	public void withoutFiguresOrConsumptionNoRankNorTierIsMarked() throws Exception {
		ranking r = loaded();
		// No figures give a count of 0 and an empty rank, and the reset totalL shows as 0.0L.
		assertEquals("0||0.0L", text(r, R.id.ranking_num_textview) + "|" + text(r, R.id.ranking_ranking_textView)
				+ "|" + text(r, R.id.ranking_userOil_textView));
		assertEquals(0, countRed(r));
	}

	@Test
	public void anUnreachableServiceToastsTheLoadFailure() throws Exception {
		// With the service stopped the background load fails, and the screen reports it with a
		// toast.
		web.service.stop();
		Robolectric.buildActivity(ranking.class).setup();
		await(() -> "数据加载失败".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void withoutAModelItAsksToCompleteItAndOffersTheCarList() {
		new publicData().setCurrentPrdID(app, "");
		ranking r = Robolectric.buildActivity(ranking.class).setup().get();
		// Without a product id the ranking layout stays hidden and no load runs.
		assertEquals(View.GONE, r.findViewById(R.id.ranking_all_linearLayout).getVisibility());
		LinearLayout top = (LinearLayout) r.findViewById(R.id.ranking_top_layout);
		// The hint is appended as the last child of the top layout.
		TextView ask = (TextView) top.getChildAt(top.getChildCount() - 1);
		assertEquals("请先完善车型信息", ask.getText().toString());
		ask.performClick();
		Intent next = shadowOf(r).getNextStartedActivity();
		assertEquals(selectCar.class.getName(), next.getComponent().getClassName());
		// Only the car list is started by the click.
		assertNull(shadowOf(r).getNextStartedActivity());
	}

	@Test
	public void theModelHintIsShownOnceAndGoesOnceAModelIsSet() throws Exception {
		new publicData().setCurrentPrdID(app, "");
		org.robolectric.android.controller.ActivityController<ranking> c = Robolectric.buildActivity(ranking.class).setup();
		LinearLayout top = (LinearLayout) c.get().findViewById(R.id.ranking_top_layout);
		int shown = top.getChildCount();
		// A resume while the model is still missing must not add a second hint.
		c.pause().resume();
		assertEquals(shown, top.getChildCount());
		new publicData().setCurrentPrdID(app, PRD);
		// Once a model is set, the resume removes the hint and starts the load.
		c.pause().resume();
		assertEquals(shown - 1, top.getChildCount());
		await(() -> c.get().findViewById(R.id.ranking_all_linearLayout).getVisibility() == View.VISIBLE);
	}

	@Test
	public void aSingleRefuellingGivesDailyFiguresOfZeroAndNoAverage() {
		add("加油", "300", "40", "1000", "2024-01-01");
		publicData.allMileage = "0.0";
		String rows = rows(Robolectric.buildActivity(tongji.class).setup().get());
		// One fill spans zero days and leaves no litres once the latest fill is taken out. The
		// daily figures fall back to 0.00 and the average shows "--".
		assertTrue(rows, rows.endsWith("总平均油耗 --升/百公里|每日数据|每日里程 0.00公里|每日用油量 0.00升|每日花费 0.00元"));
	}

	@Test
	public void aRecordWithoutADateLeavesTheYearlyFigureToTheOtherRecordsYears() {
		add("保养", "400", "", "", "2019-05-01");
		add("保养", "400", "", "", "2018-05-01");
		// The dateless record costs 0 and adds no year, so 800 over the years 2018 and 2019 gives
		// 400.
		add("停车", "0", "", "", "");
		bingtu b = Robolectric.buildActivity(bingtu.class).setup().get();
		assertEquals("400.0元", text(b, R.id.all_message_year_textView));
	}
}
