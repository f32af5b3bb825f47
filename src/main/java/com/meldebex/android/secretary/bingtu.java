/*
 * Shows a car's spending as three swipeable pie-chart pages, each built from a different time
 * window of the spend records for the car id returned by publicData. onCreate inflates the layout,
 * connects the ViewFlipper to a GestureDetector, then builds each page in turn. Each page sums
 * costs per spend type through listadddataForYear, writes totals and averages into text views,
 * labels or hides eight legend rows, and adds an AChartEngine pie view to its container. Touches
 * on the flipper and on each page's message layout go to the detector, whose onFling switches
 * pages with slide animations and updates three indicator images. The all-records page also gets
 * its divisors from getyearNum and getMonthNum; each opens its own spendData and cursor and closes
 * both before returning.
 */
package com.meldebex.android.secretary;

import android.app.Activity;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.GestureDetector;
import android.view.GestureDetector.OnGestureListener;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.meldebex.android.secretary.data.publicData;
import com.meldebex.android.secretary.data.spendData;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.achartengine.ChartFactory;
import org.achartengine.model.CategorySeries;
import org.achartengine.renderer.DefaultRenderer;
import org.achartengine.renderer.SimpleSeriesRenderer;

/**
 * 
 * @ClassName: bingtu
 * @Description: 统计主页类
 */
public class bingtu extends Activity implements OnGestureListener,
		OnTouchListener, OnClickListener {

	/**
	 * Pages switched by swipes; the displayed child index, 0 to 2, chooses which indicator image
	 * onFling highlights.
	 */
	ViewFlipper mFlipper;
	/**
	 * Created in setFlipper with this activity as listener; onTouch feeds it every touch from the
	 * flipper and from the three message layouts.
	 */
	GestureDetector mGestureDetector;
	private int mCurrentLayoutState;

	/**
	 * Page indicator images, looked up after the pages are drawn but still inside onCreate, so
	 * they are set before any fling can reach onFling.
	 */
	ImageView radioImageView1, radioImageView2, radioImageView3;

	@Override
	// 当activity第一次创建的时候会调用
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The no-title request must come before setContentView, or the framework throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Enter and exit animations for this transition are both bottom_to_top; onBackPressed
		// plays top_to_bottom on the way out.
		overridePendingTransition(R.anim.bottom_to_top, R.anim.bottom_to_top);

		setContentView(R.layout.bingtu);

		// Flipper wiring first, then the three pages; each draw method queries the spend table
		// synchronously, so this database work runs on the main thread during onCreate.
		setFlipper();

		drawAll();
		drawHalfyear();
		drawMonth();

		radioImageView1 = (ImageView) findViewById(R.id.bingtu_radio_imageView1);
		radioImageView2 = (ImageView) findViewById(R.id.bingtu_radio_imageView2);
		radioImageView3 = (ImageView) findViewById(R.id.bingtu_radio_imageView3);

	}

	/**
	 * Routes touches on the flipper to the gesture detector and marks the flipper long-clickable.
	 */
	private void setFlipper() {
		mFlipper = (ViewFlipper) findViewById(R.id.flipper);
		mGestureDetector = new GestureDetector(this);
		mFlipper.setOnTouchListener(this);
		mCurrentLayoutState = 0;
		// A long-clickable view consumes the down event in its own onTouchEvent, so the move and
		// up events keep reaching onTouch even though onDown returns false; a fling needs that
		// whole sequence.
		mFlipper.setLongClickable(true);
	}

	/**
	 * Builds the all-records page: category totals from listadddataForYear(0), their sum, averages
	 * per year, month and day, the legend rows and the pie.
	 */
	private void drawAll() {
		TextView[] allTextViews = new TextView[8];
		ImageView[] allImageViews = new ImageView[8];

		allTextViews[0] = (TextView) findViewById(R.id.all_textView0);
		allTextViews[1] = (TextView) findViewById(R.id.all_textView1);
		allTextViews[2] = (TextView) findViewById(R.id.all_textView2);
		allTextViews[3] = (TextView) findViewById(R.id.all_textView3);
		allTextViews[4] = (TextView) findViewById(R.id.all_textView4);
		allTextViews[5] = (TextView) findViewById(R.id.all_textView5);
		allTextViews[6] = (TextView) findViewById(R.id.all_textView6);
		allTextViews[7] = (TextView) findViewById(R.id.all_textView7);

		allImageViews[0] = (ImageView) findViewById(R.id.all_color_imageView0);
		allImageViews[1] = (ImageView) findViewById(R.id.all_color_imageView1);
		allImageViews[2] = (ImageView) findViewById(R.id.all_color_imageView2);
		allImageViews[3] = (ImageView) findViewById(R.id.all_color_imageView3);
		allImageViews[4] = (ImageView) findViewById(R.id.all_color_imageView4);
		allImageViews[5] = (ImageView) findViewById(R.id.all_color_imageView5);
		allImageViews[6] = (ImageView) findViewById(R.id.all_color_imageView6);
		allImageViews[7] = (ImageView) findViewById(R.id.all_color_imageView7);

		LinearLayout allbing = (LinearLayout) findViewById(R.id.all_bing_linearlayout);
		LinearLayout allscorllLayout = (LinearLayout) findViewById(R.id.all_message_linearLayout);
		TextView all_allmessageTextView = (TextView) findViewById(R.id.all_message_all_textView);
		TextView all_yearmessageTextView = (TextView) findViewById(R.id.all_message_year_textView);
		TextView all_monthmessageTextView = (TextView) findViewById(R.id.all_message_month_textView);
		TextView all_daymessageTextView = (TextView) findViewById(R.id.all_message_day_textView);

		// values has one slot per entry of R.array.spendtype, and slot i is paired with color[i]
		// and name[i]; the loops below read indexes 0 to 7, so that array needs at least eight
		// entries.
		double[] values = listadddataForYear(0);
		int[] color = new int[8];
		color[0] = getResources().getColor(R.color.jiayou);
		color[1] = getResources().getColor(R.color.baoyang);
		color[2] = getResources().getColor(R.color.weixiu);
		color[3] = getResources().getColor(R.color.tingche);
		color[4] = getResources().getColor(R.color.guolu);
		color[5] = getResources().getColor(R.color.baoxian);
		color[6] = getResources().getColor(R.color.fakuan);
		color[7] = getResources().getColor(R.color.qita);

		String[] name = new String[8];
		name[0] = "加油";
		name[1] = "保养";
		name[2] = "维修";
		name[3] = "停车";
		name[4] = "过路";
		name[5] = "保险";
		name[6] = "罚款";
		name[7] = "其它";

		double allvalue = 0;

		for (int i = 0; i < values.length; i++) {
			allvalue = allvalue + values[i];
		}

		DecimalFormat MessageFT = new DecimalFormat("0.0");
		all_allmessageTextView.setText(MessageFT.format(allvalue) + "元");
		// The yearly figure divides by the count of distinct years in the record dates: 1200
		// spread over two years shows 600.0元.
		all_yearmessageTextView.setText(MessageFT.format(allvalue / getyearNum())
				+ "元");
		// getMonthNum never returns less than 1, so this never divides by zero; 1200 over 10
		// months gives 120.0, and the daily figure below divides that by a fixed 30, giving 4.0.
		double monthmessage = allvalue / getMonthNum();
		Log.e("年月费用", "all:" + allvalue + " month :" + getMonthNum()
				+ " monthmessage :" + monthmessage);
		all_monthmessageTextView.setText(MessageFT.format(monthmessage) + "元");
		all_daymessageTextView.setText(MessageFT.format(monthmessage / 30) + "元");

		for (int i = 0; i < name.length; i++) {
			// With no spending allvalue is 0 and 0/0 is NaN; resetting it to 0 hides every row
			// instead of printing NaN.
			double baifen = values[i] / allvalue * 100;
			DecimalFormat dcmFmt = new DecimalFormat("0");
			if (Double.isNaN(baifen)) {
				baifen = 0;
			}

			// Hidden rows are not made visible again anywhere in this class; each page is drawn
			// only once, from onCreate.
			if (baifen == 0) {
				// 如果百分比为0 则不显示
				allImageViews[i].setVisibility(View.GONE);
				allTextViews[i].setVisibility(View.GONE);

			} else if (baifen < 9.5) {
				// Shares under 9.5 format as a single digit (3.2 prints as 3) and get a trailing
				// space, while larger shares print two or more digits without it.
				allTextViews[i].setText(name[i] + dcmFmt.format(baifen) + "% ");
			} else {
				allTextViews[i].setText(name[i] + dcmFmt.format(baifen) + "%");
			}
		}

		// The renderer and the dataset both skip values that are not positive, so the n-th series
		// renderer colours the n-th slice; changing one filter without the other would shift the
		// colours.
		DefaultRenderer defaultRenderer = buildCategoryRenderer(color, values);
		CategorySeries categorySeries = buildCategoryDataset("圆", values, name);
		View pie = ChartFactory.getPieChartView(this, categorySeries,
				defaultRenderer);

		allbing.addView(pie);

		// The message area forwards its touches to the detector too, so a swipe that starts on it
		// still switches pages.
		allscorllLayout.setOnTouchListener(this);

	}

	/**
	 * Same steps as drawAll for the half-year page, using listadddataForYear(1) and fixed divisors
	 * instead of the year and month counts.
	 */
	private void drawHalfyear() {
		TextView[] allTextViews = new TextView[8];
		ImageView[] allImageViews = new ImageView[8];

		allTextViews[0] = (TextView) findViewById(R.id.halfyear_textView0);
		allTextViews[1] = (TextView) findViewById(R.id.halfyear_textView1);
		allTextViews[2] = (TextView) findViewById(R.id.halfyear_textView2);
		allTextViews[3] = (TextView) findViewById(R.id.halfyear_textView3);
		allTextViews[4] = (TextView) findViewById(R.id.halfyear_textView4);
		allTextViews[5] = (TextView) findViewById(R.id.halfyear_textView5);
		allTextViews[6] = (TextView) findViewById(R.id.halfyear_textView6);
		allTextViews[7] = (TextView) findViewById(R.id.halfyear_textView7);

		allImageViews[0] = (ImageView) findViewById(R.id.halfyear_color_imageView0);
		allImageViews[1] = (ImageView) findViewById(R.id.halfyear_color_imageView1);
		allImageViews[2] = (ImageView) findViewById(R.id.halfyear_color_imageView2);
		allImageViews[3] = (ImageView) findViewById(R.id.halfyear_color_imageView3);
		allImageViews[4] = (ImageView) findViewById(R.id.halfyear_color_imageView4);
		allImageViews[5] = (ImageView) findViewById(R.id.halfyear_color_imageView5);
		allImageViews[6] = (ImageView) findViewById(R.id.halfyear_color_imageView6);
		allImageViews[7] = (ImageView) findViewById(R.id.halfyear_color_imageView7);

		LinearLayout allbing = (LinearLayout) findViewById(R.id.halfyear_bing_linearlayout);
		LinearLayout allscorllLayout = (LinearLayout) findViewById(R.id.halfyear_message_linearLayout);
		TextView all_allmessageTextView = (TextView) findViewById(R.id.halfyear_message_all_textView);
		TextView all_yearmessageTextView = (TextView) findViewById(R.id.halfyear_message_year_textView);
		TextView all_monthmessageTextView = (TextView) findViewById(R.id.halfyear_message_month_textView);
		TextView all_daymessageTextView = (TextView) findViewById(R.id.halfyear_message_day_textView);

		double[] values = listadddataForYear(1);
		int[] color = new int[8];
		color[0] = getResources().getColor(R.color.jiayou);
		color[1] = getResources().getColor(R.color.baoyang);
		color[2] = getResources().getColor(R.color.weixiu);
		color[3] = getResources().getColor(R.color.tingche);
		color[4] = getResources().getColor(R.color.guolu);
		color[5] = getResources().getColor(R.color.baoxian);
		color[6] = getResources().getColor(R.color.fakuan);
		color[7] = getResources().getColor(R.color.qita);

		String[] name = new String[8];
		name[0] = "加油";
		name[1] = "保养";
		name[2] = "维修";
		name[3] = "停车";
		name[4] = "过路";
		name[5] = "保险";
		name[6] = "罚款";
		name[7] = "其它";

		double allvalue = 0;

		for (int i = 0; i < values.length; i++) {
			allvalue = allvalue + values[i];
		}

		DecimalFormat MessageFT = new DecimalFormat("0.0");
		all_allmessageTextView.setText(MessageFT.format(allvalue) + "元");
		// On this page the year field shows the total itself, not an average.
		all_yearmessageTextView.setText(MessageFT.format(allvalue) + "元");
		// Averaged over a fixed 6 months: 600 spent shows 100.0 per month and 3.3 per day.
		double monthmessage = allvalue / 6;
		all_monthmessageTextView.setText(MessageFT.format(monthmessage) + "元");
		all_daymessageTextView.setText(MessageFT.format(monthmessage / 30) + "元");

		for (int i = 0; i < name.length; i++) {
			double baifen = values[i] / allvalue * 100;
			DecimalFormat dcmFmt = new DecimalFormat("0");
			if (Double.isNaN(baifen)) {
				baifen = 0;
			}

			if (baifen == 0) {
				// 如果百分比为0 则不显示
				allImageViews[i].setVisibility(View.GONE);
				allTextViews[i].setVisibility(View.GONE);

			} else if (baifen < 9.5) {
				allTextViews[i].setText(name[i] + dcmFmt.format(baifen) + "% ");
			} else {
				allTextViews[i].setText(name[i] + dcmFmt.format(baifen) + "%");
			}
		}

		DefaultRenderer defaultRenderer = buildCategoryRenderer(color, values);
		CategorySeries categorySeries = buildCategoryDataset("圆", values, name);
		View pie = ChartFactory.getPieChartView(this, categorySeries,
				defaultRenderer);

		allbing.addView(pie);

		allscorllLayout.setOnTouchListener(this);

	}

	/**
	 * Same steps again for the three-month page, using listadddataForYear(2).
	 */
	private void drawMonth() {
		TextView[] allTextViews = new TextView[8];
		ImageView[] allImageViews = new ImageView[8];

		allTextViews[0] = (TextView) findViewById(R.id.month_textView0);
		allTextViews[1] = (TextView) findViewById(R.id.month_textView1);
		allTextViews[2] = (TextView) findViewById(R.id.month_textView2);
		allTextViews[3] = (TextView) findViewById(R.id.month_textView3);
		allTextViews[4] = (TextView) findViewById(R.id.month_textView4);
		allTextViews[5] = (TextView) findViewById(R.id.month_textView5);
		allTextViews[6] = (TextView) findViewById(R.id.month_textView6);
		allTextViews[7] = (TextView) findViewById(R.id.month_textView7);

		allImageViews[0] = (ImageView) findViewById(R.id.month_color_imageView0);
		allImageViews[1] = (ImageView) findViewById(R.id.month_color_imageView1);
		allImageViews[2] = (ImageView) findViewById(R.id.month_color_imageView2);
		allImageViews[3] = (ImageView) findViewById(R.id.month_color_imageView3);
		allImageViews[4] = (ImageView) findViewById(R.id.month_color_imageView4);
		allImageViews[5] = (ImageView) findViewById(R.id.month_color_imageView5);
		allImageViews[6] = (ImageView) findViewById(R.id.month_color_imageView6);
		allImageViews[7] = (ImageView) findViewById(R.id.month_color_imageView7);

		LinearLayout allbing = (LinearLayout) findViewById(R.id.month_bing_linearlayout);
		LinearLayout allscorllLayout = (LinearLayout) findViewById(R.id.month_message_linearLayout);
		TextView all_allmessageTextView = (TextView) findViewById(R.id.month_message_all_textView);
		TextView all_yearmessageTextView = (TextView) findViewById(R.id.month_message_year_textView);
		TextView all_monthmessageTextView = (TextView) findViewById(R.id.month_message_month_textView);
		TextView all_daymessageTextView = (TextView) findViewById(R.id.month_message_day_textView);

		double[] values = listadddataForYear(2);
		int[] color = new int[8];
		color[0] = getResources().getColor(R.color.jiayou);
		color[1] = getResources().getColor(R.color.baoyang);
		color[2] = getResources().getColor(R.color.weixiu);
		color[3] = getResources().getColor(R.color.tingche);
		color[4] = getResources().getColor(R.color.guolu);
		color[5] = getResources().getColor(R.color.baoxian);
		color[6] = getResources().getColor(R.color.fakuan);
		color[7] = getResources().getColor(R.color.qita);

		String[] name = new String[8];
		name[0] = "加油";
		name[1] = "保养";
		name[2] = "维修";
		name[3] = "停车";
		name[4] = "过路";
		name[5] = "保险";
		name[6] = "罚款";
		name[7] = "其它";

		double allvalue = 0;

		for (int i = 0; i < values.length; i++) {
			allvalue = allvalue + values[i];
		}

		DecimalFormat MessageFT = new DecimalFormat("0.0");
		all_allmessageTextView.setText(MessageFT.format(allvalue) + "元");
		// As on the half-year page, the year field repeats the total.
		all_yearmessageTextView.setText(MessageFT.format(allvalue) + "元");
		// Averaged over a fixed 3 months: 450 spent shows 150.0 per month and 5.0 per day.
		double monthmessage = allvalue / 3;
		all_monthmessageTextView.setText(MessageFT.format(monthmessage) + "元");
		all_daymessageTextView.setText(MessageFT.format(monthmessage / 30) + "元");

		for (int i = 0; i < name.length; i++) {
			double baifen = values[i] / allvalue * 100;
			DecimalFormat dcmFmt = new DecimalFormat("0");
			if (Double.isNaN(baifen)) {
				baifen = 0;
			}

			if (baifen == 0) {
				// 如果百分比为0 则不显示
				allImageViews[i].setVisibility(View.GONE);
				allTextViews[i].setVisibility(View.GONE);

			} else if (baifen < 9.5) {
				allTextViews[i].setText(name[i] + dcmFmt.format(baifen) + "% ");
			} else {
				allTextViews[i].setText(name[i] + dcmFmt.format(baifen) + "%");
			}
		}

		DefaultRenderer defaultRenderer = buildCategoryRenderer(color, values);
		CategorySeries categorySeries = buildCategoryDataset("圆", values, name);
		View pie = ChartFactory.getPieChartView(this, categorySeries,
				defaultRenderer);

		allbing.addView(pie);

		allscorllLayout.setOnTouchListener(this);

	}

	/**
	 * 按时间范围统计各类花费
	 * 
	 * @param Timetype
	 *            0 全部, 1 半年, 其它 三个月
	 * @return 各类花费合计
	 */
	private double[] listadddataForYear(int Timetype) {

		// Each call opens its own spendData and closes it before returning.
		spendData spenddb = new spendData(this);
		// One total per spendtype string; a row adds to slot i only when its TYPE equals that
		// string exactly, so rows with any other type are left out of every total.
		String[] typeArray = this.getResources()
				.getStringArray(R.array.spendtype);
		double[] typeCost = new double[typeArray.length];

		Cursor spendCursor;

		if (Timetype == 0) {
			// All three queries are keyed by the current car id from publicData.
			spendCursor = spenddb.selectShow(new publicData()
					.getCurrentcarId(bingtu.this));
		} else if (Timetype == 1) { 
			spendCursor = spenddb.selectHalfYearShow(new publicData().getCurrentcarId(this)); 
		} else {
			spendCursor = spenddb.select3MonthShow(new publicData().getCurrentcarId(this));
		}

		// On an empty cursor moveToFirst fails and isAfterLast is already true, so the loop never
		// runs and every total stays 0.
		spendCursor.moveToFirst();
		while (!spendCursor.isAfterLast()) {

			// 添加cost
			int cost_int = spendCursor.getColumnIndex("COST");
			String cost_string = spendCursor.getString(cost_int);
			// COST is read as text and parsed here; a null or non-numeric value throws out of this
			// method.
			double cost = Double.parseDouble(cost_string);

			int type_int = spendCursor.getColumnIndex("TYPE");
			String type = spendCursor.getString(type_int);

			// If spendtype held the same string twice, the cost would be added to both slots.
			for (int i = 0; i < typeArray.length; i++) {
				if (typeArray[i].equals(type)) {
					typeCost[i] = typeCost[i] + cost;
				}
			}

			spendCursor.moveToNext();
		}
		if (spendCursor != null) {
			spendCursor.close();
		}

		// 关闭数据库
		if (spenddb != null) {
			spenddb.close();
		}

		return typeCost;

	}

	/**
	 * Counts the distinct years in the dt column of all of the current car's records, as the
	 * divisor for the yearly average; never returns less than 1.
	 */
	private int getyearNum() {
		int yearNum = 1;
		spendData sd = new spendData(this);
		Cursor myCursor = null;
		try {
			myCursor = sd
					.selectShow(new publicData().getCurrentcarId(bingtu.this));

			// Sized for every row, but only dt values longer than four characters fill a slot, so
			// i can end below the row count.
			String[] year = new String[myCursor.getCount()];
			int i = 0;

			myCursor.moveToFirst();
			while (!myCursor.isAfterLast()) {

				int nameColumn = myCursor.getColumnIndex("dt");
				String selectYear = myCursor.getString(nameColumn);
				if (selectYear.length() > 4) {
					// The first four characters are taken as the year, so a yyyy-MM-dd value keeps
					// its yyyy part.
					selectYear = selectYear.substring(0, 4);
					year[i] = selectYear;
					i++;
				}

				myCursor.moveToNext();

			}
			// copyOf cuts off the unfilled null tail before deduplication, where year[i].equals
			// would fail on a null entry. Rows dated in years A, A and B give a count of 2.
			yearNum = selectyear(java.util.Arrays.copyOf(year, i)).length;

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (sd != null)
				sd.close();
			if (myCursor != null)
				myCursor.close();
		}

		// No dated rows give a count of 0, which is raised to 1 so the caller's division stays
		// finite.
		if (yearNum < 1) {
			yearNum = 1;
		}
		return yearNum;
	}

	/**
	 * Returns the distinct entries of year in first-seen order. Each entry is compared with every
	 * slot of selectyear, including still-empty null slots, which equals treats as no match. Input
	 * [A, B, A] yields [A, B].
	 */
	private String[] selectyear(String[] year) {
		String[] selectyear = new String[year.length];
		boolean have = false;
		int select = 0;

		for (int i = 0; i < year.length; i++) {
			for (int j = 0; j < selectyear.length; j++) {
				if (year[i].equals(selectyear[j])) {
					Log.e("have", "....................." + i);
					have = true;
				}
			}
			if (have == false) {

				Log.e("have", ".....................add");
				selectyear[select] = year[i];
				select++;
			}

			// Reset for the next entry; without it one duplicate would keep every later entry out.
			have = false;
		}

		// Copies only the select filled slots, dropping the trailing nulls.
		String[] haveyear = new String[select];

		for (int i = 0; i < select; i++) {
			haveyear[i] = selectyear[i];
		}

		return haveyear;
	}

	/**
	 * Month count for the all-records monthly average: months from the dt of the cursor's last row
	 * up to today, computed by getMonth, and at least 1.
	 */
	private long getMonthNum() {
		long monthNum = 1;
		spendData sd = new spendData(this);
		Cursor myCursor = null;
		try {
			myCursor = sd
					.selectShow(new publicData().getCurrentcarId(bingtu.this));

			// On an empty result the getString below throws; the outer catch keeps monthNum at 1.
			myCursor.moveToFirst();
			int firstData_int = myCursor.getColumnIndex("dt");
			String firstData = myCursor.getString(firstData_int);

			myCursor.moveToLast();

			int lastData_int = myCursor.getColumnIndex("dt");
			String lastData = myCursor.getString(lastData_int);

			try {
				// The last row's date is the start of the count; getMonth measures from it to the
				// current date.
				monthNum = getMonth(lastData, firstData);
			} catch (Exception e) {
				e.printStackTrace();
			}

		} catch (Exception e) {
			e.printStackTrace();

		} finally {
			if (sd != null)
				sd.close();
			if (myCursor != null)
				myCursor.close();
		}

		// A start date after today makes getMonth negative and a parse failure makes it 0; both
		// are raised to 1.
		if (monthNum < 1) {
			monthNum = 1;
		}

		Log.e("一共用了多少个月", monthNum + "/////////////////");
		return monthNum;
	}

	/**
	 * 计算startDate到当前日期相差的月数, endDate未使用
	 */
	public static long getMonth(String startDate, String endDate) {

		// Text that does not begin with a yyyy-MM-dd date ends in the catch and returns 0.
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");

		java.util.Date startDate1;
		java.util.Date endDate1;
		long monthday = 0;
		try {
			startDate1 = f.parse(startDate);
			endDate1 = new java.util.Date();

			Calendar starCal = Calendar.getInstance();
			starCal.setTime(startDate1);
			int sYear = starCal.get(Calendar.YEAR);
			int sMonth = starCal.get(Calendar.MONTH);
			int sDay = starCal.get(Calendar.DATE);
			Calendar endCal = Calendar.getInstance();
			endCal.setTime(endDate1);
			int eYear = endCal.get(Calendar.YEAR);
			int eMonth = endCal.get(Calendar.MONTH);
			int eDay = endCal.get(Calendar.DATE);

			// Difference of calendar fields, where the zero-based MONTH cancels out, plus one when
			// today's day of month is past the start day. Start month 3, day 20 of year Y and
			// today month 1, day 25 of year Y+1: 12 + (0 - 2) = 10, and 20 < 25 adds 1, giving 11.
			// The same day of month adds nothing.
			monthday = (eYear - sYear) * 12 + (eMonth - sMonth);
			if (sDay < eDay) {
				monthday = monthday + 1;
			}
		} catch (Exception e) {
			e.printStackTrace();
			monthday = 0;
		}

		return monthday;
	}

	/**
	 * Reads the two characters after the first '-' as a number, so a yyyy-MM-dd value gives its
	 * month, with 05 read as 5; any exception, from null, short or non-numeric text, returns 13.
	 */
	private int String2int(String date) {

		int i = 13;
		try {
			int m = date.indexOf("-");
			i = Integer.parseInt(date.substring(m + 1, m + 3));
		} catch (Exception e) {
		}

		return i;
	}

	/**
	 * Black labels, no legend, zoom and pan off; one SimpleSeriesRenderer per positive value in
	 * index order, so values needs at least colors.length entries.
	 */
	protected DefaultRenderer buildCategoryRenderer(int[] colors, double[] values) {
		DefaultRenderer renderer = new DefaultRenderer();
		renderer.setLabelsTextSize(20);
		renderer.setLabelsColor(Color.BLACK);
		renderer.setShowLegend(false);
		renderer.setZoomEnabled(false);
		renderer.setPanEnabled(false);
		renderer.setMargins(new int[] { 20, 30, 15, 10 });
		for (int i = 0; i < colors.length; i++) {
			if (values[i] > 0) {
				SimpleSeriesRenderer r = new SimpleSeriesRenderer();
				r.setColor(colors[i]);
				renderer.addSeriesRenderer(r);
			}

		}
		return renderer;
	}

	/**
	 * Builds a category series using the provided values.
	 * 
	 * @param title
	 *            the series title
	 * @param values
	 *            the values
	 * @return the category series
	 */
	protected CategorySeries buildCategoryDataset(String title,
			double[] values, String[] name) {
		CategorySeries series = new CategorySeries(title);

		// Only positive values become slices, in the same order as the renderers built by
		// buildCategoryRenderer.
		for (int i = 0; i < values.length; i++) {
			if (values[i] > 0) {
				// Each slice is labelled with its amount, not the category name, so 250.0 becomes
				// "250.0元".
				series.add(values[i] + "元", values[i]);
			}

		}
		return series;
	}

	public boolean onTouch(View v, MotionEvent event) {
		// 把touch事件传递给手势检测器
		return mGestureDetector.onTouchEvent(event);
	}

	/**
	 * Returns false; see setFlipper for how the flipper still receives the rest of the gesture.
	 */
	public boolean onDown(MotionEvent e) {
		return false;
	}

	/**
	 * Compared with horizontal travel in pixels and with velocityX in pixels per second; a swipe
	 * must exceed both.
	 */
	private static final int FLING_MIN_DISTANCE = 100; // x轴移动距离
	private static final int FLING_MIN_VELOCITY = 200; // x轴移动速度

	// 通过左右滑动手势来决定让ViewFlipper View进行切换
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		// A finger moving left more than 100 pixels, faster than 200, shows the next page entering
		// from the right; the mirror case shows the previous page. Vertical movement is not
		// checked, and a short or slow swipe changes nothing.
		if (e1.getX() - e2.getX() > FLING_MIN_DISTANCE
				&& Math.abs(velocityX) > FLING_MIN_VELOCITY) {
			mFlipper.setInAnimation(inFromRightAnimation());
			mFlipper.setOutAnimation(outToLeftAnimation());
			mFlipper.showNext();
		} else if (e2.getX() - e1.getX() > FLING_MIN_DISTANCE
				&& Math.abs(velocityX) > FLING_MIN_VELOCITY) {
			mFlipper.setInAnimation(inFromLeftAnimation());
			mFlipper.setOutAnimation(outToRightAnimation());
			mFlipper.showPrevious();
		}

		// Indicators are refreshed after every fling, even one that did not switch pages; only
		// children 0 to 2 have a case.
		int display = mFlipper.getDisplayedChild();

		switch (display) {
		case 0:
			radioImageView1.setImageResource(R.drawable.radio_select);
			radioImageView2.setImageResource(R.drawable.radio_back);
			radioImageView3.setImageResource(R.drawable.radio_back);
			break;
		case 1:
			radioImageView1.setImageResource(R.drawable.radio_back);
			radioImageView2.setImageResource(R.drawable.radio_select);
			radioImageView3.setImageResource(R.drawable.radio_back);
			break;
		case 2:
			radioImageView1.setImageResource(R.drawable.radio_back);
			radioImageView2.setImageResource(R.drawable.radio_back);
			radioImageView3.setImageResource(R.drawable.radio_select);
			break;
		}

		return false;
	}

	public void onLongPress(MotionEvent e) {

	}

	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	public void onShowPress(MotionEvent e) {

	}

	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	// 定义手势动作
	protected Animation inFromRightAnimation() {
		// Starts one parent width to the right (+1.0) and slides to its resting place over 300 ms,
		// speeding up as it goes.
		Animation inFromRight = new TranslateAnimation(
				Animation.RELATIVE_TO_PARENT, +1.0f, Animation.RELATIVE_TO_PARENT,
				0.0f, Animation.RELATIVE_TO_PARENT, 0.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f);
		inFromRight.setDuration(300);
		inFromRight.setInterpolator(new AccelerateInterpolator());
		return inFromRight;
	}

	protected Animation outToLeftAnimation() {
		// Slides from its resting place to one parent width to the left, paired with
		// inFromRightAnimation for a forward swipe.
		Animation outtoLeft = new TranslateAnimation(
				Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT,
				-1.0f, Animation.RELATIVE_TO_PARENT, 0.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f);
		outtoLeft.setDuration(300);
		outtoLeft.setInterpolator(new AccelerateInterpolator());
		return outtoLeft;
	}

	protected Animation inFromLeftAnimation() {
		// Starts one parent width to the left and slides in, used when a backward swipe shows the
		// previous page.
		Animation inFromLeft = new TranslateAnimation(
				Animation.RELATIVE_TO_PARENT, -1.0f, Animation.RELATIVE_TO_PARENT,
				0.0f, Animation.RELATIVE_TO_PARENT, 0.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f);
		inFromLeft.setDuration(300);
		inFromLeft.setInterpolator(new AccelerateInterpolator());
		return inFromLeft;
	}

	protected Animation outToRightAnimation() {
		// Slides out to one parent width to the right, paired with inFromLeftAnimation.
		Animation outtoRight = new TranslateAnimation(
				Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT,
				+1.0f, Animation.RELATIVE_TO_PARENT, 0.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f);
		outtoRight.setDuration(300);
		outtoRight.setInterpolator(new AccelerateInterpolator());
		return outtoRight;
	}

	public void onClick(View v) {
		switch (v.getId()) {

		}
	}

	/**
	 * Finishes with top_to_bottom for both directions; overridePendingTransition only applies when
	 * called right after finish or startActivity, which is why it sits between finish and
	 * super.onBackPressed.
	 */
	public void onBackPressed() {

		finish();
		overridePendingTransition(R.anim.top_to_bottom, R.anim.top_to_bottom);
		super.onBackPressed();
	}

}
