/*
 * Runs one reminder check per start on a worker thread. It finds the current car's highest
 * recorded mileage, walks the car's shown reminders in cursor order, and stops at the first one
 * whose time or mileage is due. Only that reminder produces a notification, and the main screen's
 * static remind flag is set before it is posted. The service stops itself after each check,
 * whether or not anything was due or an error occurred.
 */
package com.meldebex.android.secretary.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.database.Cursor;
import android.os.IBinder;
import android.util.Log;

import com.meldebex.android.secretary.MeldeBexSecretaryActivity;
import com.meldebex.android.secretary.R;
import com.meldebex.android.secretary.data.RemindData;
import com.meldebex.android.secretary.data.publicData;
import com.meldebex.android.secretary.data.spendData;

/*
 * 检查当前车辆的提醒，有到期的提醒时发通知，然后停止服务。
 * 到期规则与 remind 列表显示"时间已到"/"里程已到"的规则相同。
 */
public class RemindService extends Service
{
	/**
	 * A fixed id, so a later due reminder replaces the earlier notification instead of adding
	 * another.
	 */
	private static final int NOTICE_ID = 2;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		// Database reads run off the main thread.
		new checkThread().start();
	}

	class checkThread extends Thread {
		public void run() {
			try {
				String due = findDueRemind();
				if (due != null) {
					Notice(getString(R.string.app_name), due);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Reached after a notification, after no match, and after an exception.
			stopSelf();
		}
	}

	/**
	 * 返回第一条到期提醒的通知文字，没有到期提醒时返回null
	 */
	private String findDueRemind() {
		String carId = new publicData().getCurrentcarId(this);
		RemindData rdb = new RemindData(this);
		Cursor c = null;
		try {
			double maxmileage = getMaxMileage(carId);
			publicData pd = new publicData();
			// Built as "yyyy-MM-dd HH:mm". Its fields are zero-padded with the most significant
			// first, so a plain string comparison with REMINDNEXTTIME orders by time.
			String systemdatetime = pd.getSystemdate() + " " + pd.getSystemtime();
			// Entry 0 of this array is compared with INTERVALTIME to choose the rule for time-only
			// reminders.
			String[] repeatArray = getResources().getStringArray(R.array.remindRepeat);
			c = rdb.selectShow(carId);
			c.moveToFirst();
			while (!c.isAfterLast()) {
				String subject = c.getString(c.getColumnIndex("SUBJECT"));
				String nexttime = c.getString(c.getColumnIndex("REMINDNEXTTIME"));
				String init_time = c.getString(c.getColumnIndex("REMINDINITTIME"));
				String interval_time = c.getString(c.getColumnIndex("INTERVALTIME"));
				// A blank or malformed mileage reads as 0, which marks the reminder as having no
				// mileage part.
				double init_mileage = string2double(c.getString(c.getColumnIndex("REMINDINITMILEAGE")));
				double next_mileage = string2double(c.getString(c.getColumnIndex("REMINDNEXTMILEAGE")));

				boolean timeDue = false;
				boolean mileageDue = false;
				// The two tests give three kinds of reminder: mileage and time, mileage only, and
				// time only. A reminder with neither is never due. Time counts as set when
				// init_time has more than one character.
				if ((init_mileage > 0) & (init_time.length() > 1)) {
					// A single space in REMINDNEXTTIME is excluded because it sorts before any
					// date and would otherwise always compare as due.
					timeDue = (nexttime.compareTo(systemdatetime) <= 0) & !(nexttime.equals(" "));
					// Due only when the mileage passes the target strictly: with next_mileage
					// 5000, a highest mileage of 5000 is not yet due.
					mileageDue = maxmileage > next_mileage;
				} else if ((init_mileage > 0) & !(init_time.length() > 1)) {
					mileageDue = maxmileage > next_mileage;
				} else if (!(init_mileage > 0) & (init_time.length() > 1)) {
					if (repeatArray[0].equals(interval_time)) {
						timeDue = (nexttime.compareTo(systemdatetime) <= 0) & !(nexttime.equals(" "));
					} else {
						timeDue = nexttime.compareTo(systemdatetime) <= 0;
					}
				}
				// When both are due for the same reminder, the time message wins.
				if (timeDue) {
					return subject + " 时间已到";
				}
				if (mileageDue) {
					return subject + " 里程已到";
				}
				c.moveToNext();
			}
		} finally {
			if (c != null) {
				c.close();
			}
			rdb.close();
		}
		return null;
	}

	/**
	 * 当前车辆花费记录中的最大里程，没有记录时为0
	 */
	private double getMaxMileage(String carId) {
		// Keeps the largest value rather than a sum: records of 1200 and 3400 give 3400.
		double mileage_totla = 0;
		spendData sdb = new spendData(this);
		Cursor spendCursor = null;
		try {
			spendCursor = sdb.selectForId(carId);
			spendCursor.moveToFirst();
			while (!spendCursor.isAfterLast()) {
				String mileage_single = spendCursor.getString(spendCursor.getColumnIndex("MILEAGE"));
				// Empty mileage fields are skipped. A non-numeric one throws, which ends the scan
				// with the largest value found so far.
				if (mileage_single.length() > 0) {
					double mileage_single_double = Double.parseDouble(mileage_single);
					if (mileage_single_double > mileage_totla) {
						mileage_totla = mileage_single_double;
					}
				}
				spendCursor.moveToNext();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (spendCursor != null) {
				spendCursor.close();
			}
			sdb.close();
		}
		return mileage_totla;
	}

	private double string2double(String string) {
		double d = 0.0;
		try {
			d = Double.parseDouble(string);
		} catch (Exception e) {
		}
		return d;
	}

	/**
	 * 发通知；打开通知进入主界面的提醒标签（主界面在onCreate中读取remind）
	 */
	private void Notice(String title, String message) {
		Log.e("RemindService", message);
		// Set before posting so the main screen, once opened from the notification, starts on the
		// reminders tab.
		MeldeBexSecretaryActivity.remind = true;
		NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		Notification notification = new Notification(R.drawable.notice, "提醒", System.currentTimeMillis());
		Intent intent = new Intent(this, MeldeBexSecretaryActivity.class);
		PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, 0);
		notification.setLatestEventInfo(this, title, message, pendingIntent);
		// Auto-cancel removes the notification when it is tapped; assigning flags directly
		// replaces any flags set before.
		notification.flags = Notification.FLAG_AUTO_CANCEL;
		notification.defaults = Notification.DEFAULT_SOUND;
		manager.notify(NOTICE_ID, notification);
	}
}
