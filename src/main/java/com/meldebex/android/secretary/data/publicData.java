package com.meldebex.android.secretary.data;

import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

/**
 * 公共数据: the app's saved settings (current car, account, last oil price, first start, last
 * use) and the shared clock strings. Dates are "yyyy-MM-dd", as the spend table's dt column.
 */
public class publicData {

	/**
	 * File name and keys are the stored format. Renaming any of them loses the values already
	 * saved.
	 */
	private static final String PREFS = "publicData";
	private static final String CURRENT_CAR_ID = "currentcarid";
	private static final String CURRENT_PRD_ID = "currentprdid";
	private static final String USER_ID = "userid";
	private static final String USER_NAME = "username";
	private static final String PASSWORD = "password";
	private static final String WEIBO_ID = "weiboid";
	private static final String OIL_PRICES = "oilprices";
	private static final String FIRST_START = "firststart";
	private static final String LAST_USER_TIME = "lastusertime";

	/** 安装来源 (channel) sent with the start-up log request. */
	private static final String FROM_DOWN = "meldebex";
	/** IMEI sent when the device id cannot be read. */
	private static final String NO_IMEI = "000000000000000";

	/** 一次性提醒处理后的下次提醒时间 ("yyyy-MM-dd HH:mm"). */
	public static final String MaxTime = "9999-12-30 23:00";

	public static final String CONSUMER_KEY = "carsecretary_key";
	public static final String CONSUMER_SECRET = "carsecretary_secret";

	/** Result of the last backup or restore, read by notice_dialog; -1 before any. */
	public static int Synchronous = -1;
	/** 总平均油耗 (L/100KM) as text; "--" when it cannot be worked out. */
	public static String totalL = "--";
	/** 平均油耗 of the chosen period as text. */
	public static String avgL = "--";
	/** 总里程 (KM) as text. */
	public static String allMileage = "0";
	/** 分享 text of the fuel summary. */
	public static String shareMessage = "";
	/** Set when a fuel record was added and the figure has not been uploaded yet. */
	public static boolean newAddOil = false;

	/**
	 * These are static, so every instance shares them for the life of the process.
	 */
	private static String todayNetTime;
	private static double mileage;

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	private static void put(Context context, String key, String value) {
		// commit writes before returning, so a read right after sees the new value.
		prefs(context).edit().putString(key, value).commit();
	}

	private static String get(Context context, String key) {
		// An unset key reads as "", which the getters below treat as "none".
		return prefs(context).getString(key, "");
	}

	// 当前车辆, "" when none is chosen
	public String getCurrentcarId(Context context) {
		return get(context, CURRENT_CAR_ID);
	}

	public void setCurrentCarID(Context context, String id) {
		put(context, CURRENT_CAR_ID, id);
	}

	// 当前车型, "" when none is chosen
	public String getCurrentprdId(Context context) {
		return get(context, CURRENT_PRD_ID);
	}

	public void setCurrentPrdID(Context context, String id) {
		put(context, CURRENT_PRD_ID, id);
	}

	// 登录用户, "" when logged out
	public String getMeldebexUserID(Context context) {
		return get(context, USER_ID);
	}

	public void setMeldebexUserId(Context context, String userid) {
		put(context, USER_ID, userid);
	}

	public String getMeldebexUserName(Context context) {
		return get(context, USER_NAME);
	}

	public void setMeldebexUserName(Context context, String username) {
		put(context, USER_NAME, username);
	}

	public void setMeldebexPassword(Context context, String password) {
		put(context, PASSWORD, password);
	}

	public String getSinaWeiboId(Context context) {
		return get(context, WEIBO_ID);
	}

	// 上次输入的油价
	public String getOilprices(Context context) {
		return get(context, OIL_PRICES);
	}

	public void setOilPrices(Context context, String prices) {
		put(context, OIL_PRICES, prices);
	}

	/** True on the first call after install, false from then on. */
	public static boolean getFirstStart(Context context) {
		SharedPreferences sp = prefs(context);
		// A missing key counts as first start. The flag is cleared on that first read, so only the
		// first caller ever gets true.
		boolean first = sp.getBoolean(FIRST_START, true);
		if (first) {
			sp.edit().putBoolean(FIRST_START, false).commit();
		}
		return first;
	}

	/** "yyyy-MM-dd HH:mm:ss"; the current time when none was saved. */
	public static String getLastUserTime(Context context) {
		// The default string is built on every call, even when a value is saved.
		return prefs(context).getString(LAST_USER_TIME, new publicData().getSystemDataTime());
	}

	public static void setLastUserTime(Context context, String time) {
		put(context, LAST_USER_TIME, time);
	}

	private static String format(String pattern, Date date) {
		// Locale.US keeps the digits ASCII, so these strings compare as text in the same order as
		// the times they show. RemindService relies on this.
		return new SimpleDateFormat(pattern, Locale.US).format(date);
	}

	public String getSystemdate() {
		return format("yyyy-MM-dd", new Date());
	}

	public String getSystemtime() {
		return format("HH:mm", new Date());
	}

	public String getSystemDataTime() {
		return format("yyyy-MM-dd HH:mm:ss", new Date());
	}

	private String monthsAgo(int months) {
		Calendar c = Calendar.getInstance();
		// Calendar clamps the day: the 31st minus one month becomes the last day of a shorter
		// month.
		c.add(Calendar.MONTH, -months);
		return format("yyyy-MM-dd", c.getTime());
	}

	/** The date one year ago, the cut-off of "last year" queries. */
	public String getLastyear() {
		return monthsAgo(12);
	}

	public String getHalfyear() {
		return monthsAgo(6);
	}

	public String get3Month() {
		return monthsAgo(3);
	}

	/**
	 * First day of the month eleven months ago, so the "last year" chart's twelve months end with
	 * the current month.
	 */
	public String getLastyear01() {
		Calendar c = Calendar.getInstance();
		// The day is set to 1 before the months are moved back, so the shift never clamps or
		// spills into another month.
		c.set(Calendar.DAY_OF_MONTH, 1);
		c.add(Calendar.MONTH, -11);
		return format("yyyy-MM-dd", c.getTime());
	}

	/** MD5 of the UTF-8 bytes, as 32 lower-case hex digits. */
	public String md5(String str) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// The mask with %02x keeps every byte at two digits: byte -1 gives "ff", byte 5
				// gives "05".
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			// Every Java platform has to support MD5 and UTF-8, so this exception is wrapped as
			// unchecked.
			throw new RuntimeException(e);
		}
	}

	/** Whether str is a decimal number such as "8" or "8.5". */
	public static boolean isNum(String str) {
		// "-2" and "8.5" pass. "+2", ".5", "8." and "1e3" do not.
		return str != null && str.matches("-?\\d+(\\.\\d+)?");
	}

	public String getIMEI(Context context) {
		String id = null;
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			// No telephony service or no permission lands in the catch and goes on to the next
			// source.
			id = tm.getDeviceId();
		} catch (Exception e) {
		}
		if (id == null || id.length() == 0) {
			try {
				// Sources are tried in order: device id, ANDROID_ID, then NO_IMEI. The result is
				// never null or empty.
				id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
			} catch (Exception e) {
			}
		}
		if (id == null || id.length() == 0) {
			id = NO_IMEI;
		}
		return id;
	}

	public String getFromDown() {
		return FROM_DOWN;
	}

	public String getDevicemodel() {
		return Build.MODEL;
	}

	public String getVersion_release() {
		return Build.VERSION.RELEASE;
	}

	/** The manifest's versionName, "" when it cannot be read. */
	public static String getAppVersionName(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (Exception e) {
			return "";
		}
	}

	/** 网络日期 from the weather reply; today's date until one arrives. */
	public String gettodayNetTime() {
		// Static, so a date set through any instance is seen by all of them.
		return todayNetTime == null ? getSystemdate() : todayNetTime;
	}

	public void settodayNetTime(String date) {
		todayNetTime = date;
	}

	/** 总里程 (KM) of the current car, kept for sharing. */
	public void setMileage(double km) {
		mileage = km;
	}
}
