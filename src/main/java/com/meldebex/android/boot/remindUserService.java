/*
 * Background service that, once created, starts a polling thread. Every ten minutes the thread
 * parses the stored last-use time and the current system time, both in "yyyy-MM-dd HH:mm:ss" form.
 * When three or more whole days lie between them, it stores the current time as the new last-use
 * time, vibrates and posts a status-bar notification that opens the load activity. The loop runs
 * while the static User flag stays false.
 */
package com.meldebex.android.boot;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.Vibrator;

import com.meldebex.android.secretary.data.publicData;
import com.meldebex.android.secretary.load;
import com.meldebex.android.secretary.R;

import java.text.SimpleDateFormat;
import java.util.Date;

public class remindUserService extends Service {
	/**
	 * Loop guard for the polling thread, which exits only after this becomes true. It is static,
	 * so every instance and thread shares it.
	 */
	public static boolean User = false;

	public IBinder onBind(Intent intent) {
		return null;
	}

	public void onCreate() {

		super.onCreate();
		sleedDetect sd = new sleedDetect();
		// Each onCreate starts its own polling thread.
		sd.start();
	}

	public void onDestroy() {

		super.onDestroy();
	}

	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
	}

	class sleedDetect extends Thread {
		@Override
		public void run() {
			while (User == false) {
				try {
					SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					Date now;
					Date date;
					publicData pd;

					// 获取当前系统时间间隔

					pd = new publicData();
					// A missing or badly formatted stored time throws here; the catch below only
					// logs it, and the loop tries again after the sleep.
					date = df.parse(publicData.getLastUserTime(remindUserService.this));
					now = df.parse(new publicData().getSystemDataTime());

					long elapsed = now.getTime() - date.getTime();
					// Whole days by integer division: 71 hours elapsed gives 2, so no reminder
					// fires until 72 hours have passed.
					long day = elapsed / (24 * 60 * 60 * 1000);
					if (day >= 3) {
						// Saving now as the last-use time before notifying makes the next reminder
						// wait another full three days instead of repeating every ten minutes.
						publicData.setLastUserTime(remindUserService.this, (new publicData()).getSystemDataTime());

						Notice("车小秘", "您已3天未使用车小秘，快来记录您的爱车花费，与车友一起拼油耗、晒排行吧！");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				try {
					// Ten minutes between checks. An interrupt is only logged, and the loop keeps
					// going.
					sleep(10 * 60 * 1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			super.run();
		}
	}

	private void Notice(String brief, String msg) {
		// 创建Notification
		NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		Notification notification = new Notification(R.drawable.icon, "提醒", System.currentTimeMillis());
		// 定义Notification的各种属性
		Intent intent = new Intent(remindUserService.this, load.class);
		/*
		 * 于flags属性： FLAG_AUTO_CANCEL 该通知能被状态栏的清除按钮给清除掉
		 * FLAG_NO_CLEAR 该通知不能被状态栏的清除按钮给清除掉
		 * FLAG_ONGOING_EVENT 通知放置在正在运行 FLAG_INSISTENT 是否一直进行，比如音乐一直播放，知道用户响应
		 */
		PendingIntent contentIntent = PendingIntent.getActivity(remindUserService.this, 0, intent, 0);
		notification.setLatestEventInfo(remindUserService.this, brief, msg, contentIntent);// 设置显示消息
		// Plain assignment, so FLAG_AUTO_CANCEL is the only flag set and a tap on the notification
		// removes it.
		notification.flags = Notification.FLAG_AUTO_CANCEL;
		/*
		 * 于defaults属性，如果要所有的属性都采用系统默认值可用DEFAULT_ALL
		 */
		notification.defaults = Notification.DEFAULT_SOUND;

		// Vibration runs just before the notification is posted.
		shock();// 震动
		// 用NotificationManager的notify方法通知用户生成Notification
		nm.notify(1, notification);

	}

	private void shock() {
		Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
		// Timings in milliseconds, beginning with an off period: wait 100, buzz 400, wait 100,
		// buzz 400.
		long[] pattern = { 100, 400, 100, 400 }; // 停止 开启 停止 开启
		vibrator.vibrate(pattern, -1); // -1不重复

	}

}
