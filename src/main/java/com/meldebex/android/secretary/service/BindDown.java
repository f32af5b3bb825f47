/*
 * Fetches the user's cars, spending records and reminders from a SOAP web service each time the
 * service is started, replaces the matching local tables with the JSON arrays that come back, and
 * reports the combined outcome. Each AsyncTask sets its own status field to ISSTART or NETERROR in
 * its background half. Its onPostExecute, on the main thread, parses the array, deletes the old
 * rows, inserts the new ones and sets SUCCESS or FAILURE. A polling thread reads the three
 * volatile fields once a second and, on a final state, posts a notification through Notice and
 * refreshes the registered activity whose class name contains "set".
 */
package com.meldebex.android.secretary.service;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.IBinder;
import android.util.Log;

import com.meldebex.android.secretary.Interface.IActivity;
import com.meldebex.android.secretary.R;
import com.meldebex.android.secretary.data.RemindData;
import com.meldebex.android.secretary.data.SignData;
import com.meldebex.android.secretary.data.SubClassData;
import com.meldebex.android.secretary.data.carName;
import com.meldebex.android.secretary.data.publicData;
import com.meldebex.android.secretary.data.spendData;
import com.meldebex.android.secretary.notice_dialog;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class BindDown extends Service {
	/**
	 * Per-task status, holding one of the constants below; each is written by its task's callbacks
	 * and by noticeThread on other threads, hence volatile so the poll sees fresh values.
	 */
	volatile int DownCarOver = NOSTART;
	volatile int DownSpendOver = NOSTART;
	volatile int DownRemindOver = NOSTART;
	/**
	 * Status codes: NOSTART before a run, ISSTART while the request is out, SUCCESS or FAILURE
	 * after parsing, NETERROR when the request threw, ISOVER once noticeThread has reported; in
	 * this class DOWNNULL appears only in Notice's mapping.
	 */
	private static final int FAILURE = 0;
	private static final int NOSTART = 2;
	private static final int ISSTART = 3;
	private static final int ISOVER = 4;
	private static final int SUCCESS = 1;
	private static final int DOWNNULL = 5;
	private static final int NETERROR = 6;
	/**
	 * One endpoint serves all three calls; each *_NAME is the SOAP method and each *_ACTION is
	 * NAMESPACE followed by that same name, passed as the action to HttpTransportSE.call.
	 */
	private static String URL = "https://api.service.example/secretary/ws.php";
	private static final String NAMESPACE = "http://api.service.example/";
	private static final String CAR_NAME = "synCarToClientSecretary";
	private static String CAR_ACTION = "http://api.service.example/synCarToClientSecretary";
	private static final String SPEND_NAME = "synCostToClient";
	private static String SPEND_ACTION = "http://api.service.example/synCostToClient";
	private static final String REMIND_NAME = "synRemindToClient";
	private static String REMIND_ACTION = "http://api.service.example/synRemindToClient";
	/**
	 * Static registry shared with the rest of the app: getActivityByName searches it and exitApp
	 * finishes every entry in it.
	 */
	public static List<Activity> allActivity = new ArrayList<Activity>();
	/**
	 * Assigned by noticeThread from the "set" lookup just before refresh is called.
	 */
	IActivity iActivity;
	/**
	 * Parallel arrays: entry i of typeArrayEN is the server's spend type and entry i of
	 * typeArrayCN is its local label; gettypeCN depends on both having the same order.
	 */
	private String[] typeArrayCN;
	private String[] typeArrayEN;

	/**
	 * Substring match on the fully qualified class name, so "set" matches any class whose name
	 * contains those letters anywhere; the first match in list order wins, and null means none is
	 * registered.
	 */
	public static Activity getActivityByName(String name) {
		Iterator<Activity> iterator = allActivity.iterator();
		Activity ac;
		while (iterator.hasNext()) {
			ac = iterator.next();
			if (ac.getClass().getName().indexOf(name) >= 0)
				return ac;
		}
		return null;
	}

	/**
	 * Finishes each registered activity and then stops this service; the list itself is left as it
	 * is.
	 */
	public static void exitApp(Context con) {
		for (Activity ac : allActivity) {
			ac.finish();
		}
		Intent it = new Intent(con, BindDown.class);
		con.stopService(it);
	}

	@Override
	public void onCreate() {
		super.onCreate();

	}

	@Override
	public void onStart(Intent intent, int startId) {
		// Loaded before the tasks start because downSpend's onPostExecute reads both arrays
		// through gettypeCN.
		typeArrayCN = getResources().getStringArray(R.array.spendtype);// 中文
		typeArrayEN = getResources().getStringArray(R.array.spendtypeEN);// 英文
		DownCarOver = DownSpendOver = DownRemindOver = NOSTART;// a later restore on the running service starts afresh
		// The three downloads are independent; each onPostExecute runs on the main thread, so
		// every table is replaced there and not on a worker thread.
		new downCar().execute("");
		new downSpend().execute("");
		new downRemind().execute("");
		// Started at once rather than after the tasks; it simply polls until the status fields
		// reach a final combination.
		new noticeThread().start();
		super.onStart(intent, startId);
	}

	@Override
	public IBinder onBind(Intent intent) {

		// Returning null means clients can only start this service, never bind to it.
		return null;
	}

	/**
	 * Maps a server repeat value to its local label by position: if interval equals remindEN[2],
	 * remind[2] is returned; a value with no match falls back to remind[0].
	 */
	private String interval_time(String interval) {// 重复提醒转化中文
		String[] remind = getResources().getStringArray(R.array.remindRepeat);
		String[] remindEN = getResources().getStringArray(
				R.array.remindRepeatEn);
		int i;
		for (i = 0; i < remindEN.length; i++) {
			if (remindEN[i].equals(interval))
				return remind[i];

		}
		return remind[0];
	}

	/**
	 * Reads SIGN_NAME from the sub-class row for the given id; a missing row or column throws
	 * inside the try and leaves the result "", with no log.
	 */
	private String getCatesubclass(String catesubclassid) {// 根据二级分类id得到二级分类名称
		Cursor subCursor = null;
		SubClassData subClassData = new SubClassData(this);
		String catesubclass = "";
		try {
			subCursor = subClassData.selectforcatesubclass(catesubclassid);
			subCursor.moveToFirst();
			int catesubclass_int = subCursor
					.getColumnIndex("SIGN_NAME");
			catesubclass = subCursor.getString(catesubclass_int);

		} catch (Exception e) {

		} finally {
			if (subCursor != null)
				subCursor.close();
			if (subClassData != null)
				subClassData.close();
		}
		return catesubclass;
	}

	/**
	 * Two-step lookup: the sub-class row gives SIGNID, then the sign row for that id gives
	 * SIGN_NAME; any failure along the way prints the trace and returns "".
	 */
	private String getsign(String catesubclassid) {// 根据数据库提供的二级分类ID得到二级分类对应的极类别名称
		Cursor subCursor = null;
		SubClassData subClassData = new SubClassData(this);
		String sign = "";
		Cursor signCursor = null;
		SignData sdb = new SignData(this);
		try {
			subCursor = subClassData.selectforcatesubclass(catesubclassid);
			subCursor.moveToFirst();
			int signid_int = subCursor
					.getColumnIndex("SIGNID");
			String signid = subCursor.getString(signid_int);

			signCursor = sdb.selectforSignId(signid);
			signCursor.moveToFirst();
			int sign_int = signCursor.getColumnIndex("SIGN_NAME");
			sign = signCursor.getString(sign_int);
		} catch (Exception e) {

			e.printStackTrace();
		} finally {
			if (subCursor != null)
				subCursor.close();
			if (subClassData != null)
				subClassData.close();
			if (signCursor != null)
				signCursor.close();
			if (sdb != null)
				sdb.close();
		}
		return sign;
	}

	private class downCar extends AsyncTask<String, Object, String> {// 同步车辆

		@Override
		protected String doInBackground(String... params) {
			try {
				// Marks the task as running so noticeThread keeps waiting instead of treating
				// NOSTART as final.
				DownCarOver = ISSTART;
				SoapObject rpc = new SoapObject(NAMESPACE, CAR_NAME);
				// The user id is the only parameter the request carries.
				String userid = new publicData().getMeldebexUserID(BindDown.this);
				rpc.addProperty("userid", userid);// 登录ID
				Log.d("用户ID", "..............." + userid);
				SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
						SoapEnvelope.VER11);
				envelope.bodyOut = rpc;
				envelope.dotNet = true;
				/** 设置envelope由Dotnet装入 */
				envelope.setOutputSoapObject(rpc);
				HttpTransportSE ht = new HttpTransportSE(URL);
				ht.debug = true;
				ht.call(CAR_ACTION, envelope);// 调用,根据WSDL文档提供的NAMESPACE，METHOD_NAME进行指定的哟
				// The response body is the text of a JSON array of cars; the literal "null" means
				// the server has none.
				String str = envelope.getResponse().toString();
				Log.e("返回信息车辆", str);
				if (str == null)
					return "null";
				else
					return str;
			} catch (Exception e) {
				// Sets NETERROR before returning the "exception" sentinel, which onPostExecute
				// checks so the local table is left untouched.
				DownCarOver = NETERROR;
				e.printStackTrace();
				return "exception";
			}
		}

		protected void onPostExecute(String result) {
			int cursorFlag = 0;
			Cursor carCursor = null;
			carName cardb = new carName(BindDown.this);
			try {
				if ("exception".equals(result)) // the call failed: keep NETERROR and the local data
					return;
				// A "null" reply counts as success, but no delete runs, so cars already stored
				// stay in place.
				if (( result == null | result.equals("null"))) {
					Log.e("下载车辆", "没有车辆");
					DownCarOver = SUCCESS;
					return;
				}
			

				JSONArray jsonArray;

				// Parsing happens before delete, so text that is not a JSON array throws and the
				// old rows survive; a record missing a key later in the loop throws after the
				// delete, leaving only the rows inserted so far and status FAILURE.
				jsonArray = new JSONArray(result);

				cardb.delete();
				Log.e("下载车辆", "新车数量" + jsonArray.length());
				for (int i = 0; i < jsonArray.length(); i++) {

					JSONObject jsonObject = (JSONObject) jsonArray.opt(i);
					String id = jsonObject.getString("synid");
					String catesubclassid = jsonObject
							.getString("catesubclass");
					String filed_name = jsonObject.getString("title");
					// Two server fields are joined into one value, e.g. "A" and "123" become
					// "A123".
					String carcode_1 = jsonObject
							.getString("carcode_1")
							+ jsonObject.getString("carcode_2");
					String carcode_3 = jsonObject
							.getString("carcode_3");
					// dt and isshow are only logged, never stored.
					String dt = jsonObject.getString("dt");
					String isshow = jsonObject.getString("isshow");

					String prdid = jsonObject.getString("prdid");
					String prdname = jsonObject.getString("prdname");

					// Each car costs two lookups, and each one opens and closes its own database
					// helpers.
					String catesubclass = getCatesubclass(catesubclassid);// 根据二级分类ID获得二级分类名称
					String sign = getsign(catesubclassid);// 根据二级分类id获得二级分类对应的主分类标志名

					Log.e("下载车辆1", "新车");
					cardb.insert(id, filed_name, carcode_1, carcode_3,
							catesubclass, "", sign, prdname, prdid);
					Log.e("下载车辆2", "id :" + id + " filed_name:" + filed_name
							+ "carcode:" + carcode_1 + carcode_3 + "dt:" + dt
							+ "isshow:" + isshow + "catesubclass:"
							+ catesubclass + "sign:" + sign);

				}
				// SUCCESS is set only after every record has been inserted.
				DownCarOver = SUCCESS;

			} catch (Exception e) {
				e.printStackTrace();
				DownCarOver = FAILURE;
				Log.e("exception", "_______________________");
			} finally {
				if (cursorFlag != 0)
					carCursor.close();
				// The helper is closed on every path, including the early returns above.
				if (cardb != null)
					cardb.close();
			}
			super.onPostExecute(result);
		}
	}

	private class downSpend extends AsyncTask<String, Object, String> {// 同步花费
		@Override
		protected String doInBackground(String... params) {

			try {
				// Same handshake as downCar: ISSTART now, NETERROR on a failed call.
				DownSpendOver = ISSTART;
				SoapObject rpc = new SoapObject(NAMESPACE, SPEND_NAME);
				String userid = new publicData().getMeldebexUserID(BindDown.this);
				rpc.addProperty("userid", userid);// 登录ID
				SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
						SoapEnvelope.VER11);
				envelope.bodyOut = rpc;
				envelope.dotNet = true;
				/** 设置envelope由Dotnet装入 */
				envelope.setOutputSoapObject(rpc);
				HttpTransportSE ht = new HttpTransportSE(URL);
				ht.debug = true;
				ht.call(SPEND_ACTION, envelope);// 调用,根据WSDL文档提供的NAMESPACE，METHOD_NAME进行指定的哟
				Log.e("返回信息", "" + envelope.getResponse().toString());
				return envelope.getResponse().toString();// 返回信息
			} catch (Exception e) {

				e.printStackTrace();
				DownSpendOver = NETERROR;
				return "exception";
			}

		}

		protected void onPostExecute(String result) {
			spendData sdb = new spendData(BindDown.this);
			int cursorFlag = 0;
			Cursor spendCursor = null;

			try {

				if ("exception".equals(result)) // the call failed: keep NETERROR and the local data
					return;
				// As with cars, an empty reply succeeds without clearing the spend table.
				if (( result == null |result.equals("null"))) {
					Log.e("下载花费", "没有花费");
					DownSpendOver = SUCCESS;
					return;
				}
				Log.e("下载花费", result);
	
			

				JSONArray jsonArray;
				jsonArray = new JSONArray(result);
				// Deleted only after the array has parsed, so a malformed reply keeps the old
				// rows.
				sdb.delete();
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject jsonObject = (JSONObject) jsonArray.opt(i);
					String synid = jsonObject.getString("synid");
					String syncarid = jsonObject.getString("syncarid");
					String uid = jsonObject.getString("uid");
					String type = jsonObject.getString("type");
					// Replaces the server type with its local label before storage.
					type = gettypeCN(type);// 转化为中文
					String price = jsonObject.getString("price");
					String gas_price = jsonObject.getString("gas_price");
					String volume = jsonObject.getString("volume");
					String mileage = jsonObject.getString("mileage");
					String is_full = jsonObject.getString("is_full");
					String desp = jsonObject.getString("desp");
					String dateline = jsonObject.getString("dateline");
					String dt = jsonObject.getString("dt");
					// Only the date part of dt is stored.
					dt = getDate(dt);

					sdb.insert(syncarid, synid, type, price, volume, mileage,
							gas_price, is_full, dt, desp);
					Log.e(
							"花费返回信息:",
							"synid :" + synid + "\r\n" + " syncarid :"
									+ syncarid + "\r\n" + " uid:" + uid
									+ "\r\n" + " type:" + type + "\r\n"
									+ " price:" + price + "\r\n"
									+ " gas_price:" + gas_price + "\r\n"
									+ " volume:" + volume + "\r\n"
									+ " mileage:" + mileage + "\r\n"
									+ " if_full:" + is_full + "\r\n" + " desp:"
									+ desp + "\r\n" + " dateline:" + dateline
									+ "\r\n" + " dt:" + dt + "\r\n");
				}
				DownSpendOver = SUCCESS;// 下载成功
			} catch (Exception e) {
				DownSpendOver = FAILURE;
				e.printStackTrace();
				Log.e("exception", "_______________________");
			} finally {
				if (sdb != null)
					sdb.close();
				if (cursorFlag != 0)
					spendCursor.close();
			}
			super.onPostExecute(result);
		}

		/**
		 * A type not found in typeArrayEN maps to the last entry of typeArrayCN.
		 */
		private String gettypeCN(String typeEN) {// 花费类型转化为中文
			int i;
			for (i = 0; i < typeArrayEN.length; i++) {
				if (typeArrayEN[i].equals(typeEN))
					return typeArrayCN[i];
			}
			return typeArrayCN[typeArrayCN.length - 1];

		}

		/**
		 * Keeps the text before the first space, e.g. "x y" becomes "x"; with no space, indexOf
		 * gives -1, substring throws, and the value comes back unchanged.
		 */
		private String getDate(String dt) {// 只保留日期部分
			int point;
			try {
				point = dt.indexOf(" ");
				dt = dt.substring(0, point);
			} catch (Exception e) {
			}
			return dt;
		}
	}

	private class downRemind extends AsyncTask<String, Object, String> {// 同步提醒
		@Override
		protected String doInBackground(String... params) {

			try {
				// Same handshake as the other tasks: ISSTART now, NETERROR on a failed call.
				DownRemindOver = ISSTART;
				SoapObject rpc = new SoapObject(NAMESPACE, REMIND_NAME);
				String userid = new publicData().getMeldebexUserID(BindDown.this);
				rpc.addProperty("userid", userid);// 登录ID
				SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
						SoapEnvelope.VER11);
				envelope.bodyOut = rpc;
				envelope.dotNet = true;
				/** 设置envelope由Dotnet装入 */
				envelope.setOutputSoapObject(rpc);
				HttpTransportSE ht = new HttpTransportSE(URL);
				ht.debug = true;
				ht.call(REMIND_ACTION, envelope);// 调用,根据WSDL文档提供的NAMESPACE，METHOD_NAME进行指定的哟
				Log.e("返回信息", "" + envelope.getResponse().toString());
				return envelope.getResponse().toString();// 返回信息
			} catch (Exception e) {

				DownRemindOver = NETERROR;
				e.printStackTrace();
				return "exception";
			}

		}

		@Override
		protected void onPostExecute(String result) {
			RemindData rdb = new RemindData(BindDown.this);
			int cursorFlag = 0;
			Cursor remindCursor = null;
			try {
				if ("exception".equals(result)) // the call failed: keep NETERROR and the local data
					return;
				JSONArray jsonArray;
				// An empty reply succeeds and leaves the existing reminders in place.
				if (( result == null |result.equals("null"))) {
					DownRemindOver = SUCCESS;
					Log.e("下载提醒", "没有提醒");
					return;
				}
				Log.e("on post exceute", "..................! null.............");
				
				jsonArray = new JSONArray(result);
				// Cleared only after the JSON has parsed.
				rdb.delete();
				for (int i = 0; i < jsonArray.length(); i++) {

					JSONObject jsonObject = (JSONObject) jsonArray.opt(i);
					String synid = jsonObject.getString("synid");
					String syncarid = jsonObject.getString("syncarid");
					String subject = jsonObject.getString("subject");
					String first_time = jsonObject
							.getString("first_time");
					String remind_time = jsonObject
							.getString("remind_time");
					// The all-zero timestamp is stored as a single space rather than as a time.
					if (remind_time.equals("0000-00-00 00:00:00")) {
						remind_time = " ";
					}
					// A value longer than publicData.MaxTime loses its last three characters, and
					// only once, so a value more than three characters too long still stays
					// longer.
					if (first_time.length() > publicData.MaxTime.length()) {
						first_time = first_time.substring(0,
								first_time.length() - 3);
					}
					if (remind_time.length() > publicData.MaxTime.length()) {
						remind_time = remind_time.substring(0,
								remind_time.length() - 3);
					}
					String interval_time = jsonObject
							.getString("interval_time");
					// Converted to the local repeat label through the outer interval_time method.
					interval_time = interval_time(interval_time);
					String first_mileage = jsonObject
							.getString("first_mileage");
					String remind_mileage = jsonObject
							.getString("remind_mileage");
					String interval_mileage = jsonObject
							.getString("interval_mileage");
					// A first mileage of "0" clears all three mileage fields, so the reminder is
					// stored with times only.
					if (first_mileage.equals("0")) {
						first_mileage = "";
						remind_mileage = "";
						interval_mileage = "";
					}
					String dt = jsonObject.getString("dt");
					// dt and isshow are only logged.
					String isshow = jsonObject.getString("isshow");
					Log.e("",
							"synid :" + synid + "\r\n" + " syncarid :" + syncarid
									+ "\r\n" + " subject:" + subject + "\r\n"
									+ "init_time :" + first_time + "\r\n"
									+ " remind_time:" + remind_time + "\r\n"
									+ " interval_time:" + interval_time + "\r\n"
									+ "init_mileage :" + first_mileage + "\r\n"
									+ " remind_mileage:" + remind_mileage + "\r\n"
									+ " interval_mileage:" + interval_mileage + "\r\n"
									+ " isshow:" + isshow + "\r\n" + " dt:"
									+ dt + "\r\n");
					rdb.downinsert(syncarid, synid, subject, first_time,
							remind_time, interval_time, first_mileage,
							remind_mileage, interval_mileage);
				}
				DownRemindOver = SUCCESS;
			} catch (Exception e) {
				e.printStackTrace();
				DownRemindOver = FAILURE;
				Log.e("exception", "_______________________");
			} finally {
				if (rdb != null)
					rdb.close();
				if (cursorFlag != 0)
					remindCursor.close();
			}
			super.onPostExecute(result);
		}
	}

	class noticeThread extends Thread {

		public noticeThread() {
		}

		@Override
		public void run() {

			// Loops until all three fields are ISOVER; the non-short-circuit | and & still give
			// ordinary boolean results here.
			while (DownCarOver != ISOVER | DownSpendOver != ISOVER
					| DownRemindOver != ISOVER) {

				Log.e("notice run", "...........upcarover" + DownCarOver
						+ " upsendover " + DownSpendOver + " upremindover  "
						+ DownRemindOver);

				// Success needs all three fields at SUCCESS; if one task has finished and the
				// others are still running, no branch matches and the thread sleeps and polls
				// again.
				if ((DownCarOver == SUCCESS) & (DownSpendOver == SUCCESS)
						& (DownRemindOver == SUCCESS)) {
					DownCarOver = ISOVER;
					DownSpendOver = ISOVER;
					DownRemindOver = ISOVER;
					Notice("还原", "还原成功", SUCCESS);
					// The matched activity must implement IActivity, or the cast throws and ends
					// this thread.
					iActivity = (IActivity) BindDown.getActivityByName("set");
					if (iActivity != null) {
						iActivity.refresh(SUCCESS, "还原成功");
					} else {
						int size = allActivity.size();
						Log.e("iactivity", "null............." + size);
					}

					// All fields are now ISOVER, so the loop condition fails and the thread ends,
					// just as the later breaks do.
					continue;
				} else if ((DownCarOver == FAILURE)
						| (DownSpendOver == FAILURE)
						| (DownRemindOver == FAILURE)) {
					DownCarOver = ISOVER;
					DownSpendOver = ISOVER;
					DownRemindOver = ISOVER;
					Notice("还原", "还原失败", FAILURE);
					iActivity = (IActivity) BindDown.getActivityByName("set");
					if (iActivity != null) {
						iActivity.refresh(FAILURE, "还原失败");
					} else {
						int size = allActivity.size();
						Log.e("iactivity", "null............." + size);
					}

					break;

				} else if ((DownCarOver == NETERROR)
						| (DownSpendOver == NETERROR)
						| (DownRemindOver == NETERROR)) {
					DownCarOver = ISOVER;
					DownSpendOver = ISOVER;
					DownRemindOver = ISOVER;
					Notice("还原", "网络异常", NETERROR);
					iActivity = (IActivity) BindDown.getActivityByName("set");
					if (iActivity != null) {
						// The activity receives -1 here rather than the NETERROR code that Notice
						// gets.
						iActivity.refresh(-1, "网络异常");
					} else {
						int size = allActivity.size();
						Log.e("iactivity", "null............." + size);
					}

					break;

				}

				try {
					// Polls once a second.
					Thread.sleep(1000);
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}
				Log.e("notice Thread", "run");

			}

		}

	}

	/**
	 * Records the outcome in publicData.Synchronous (SUCCESS→2, FAILURE→3, DOWNNULL→4, NETERROR→5;
	 * any other value leaves it unchanged), then posts a notification that opens notice_dialog
	 * when tapped.
	 */
	private void Notice(String title, String message, int success) {
		if (success == SUCCESS) {
			publicData.Synchronous = 2;
		} else if (success == FAILURE) {
			publicData.Synchronous = 3;
		} else if (success == DOWNNULL) {
			publicData.Synchronous = 4;
		} else if (success == NETERROR) {
			publicData.Synchronous = 5;
		}

		NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		Notification notification = new Notification(R.drawable.notice,
				"提醒", System.currentTimeMillis());
		Intent intent = new Intent(this, notice_dialog.class);
		PendingIntent pendingIntent = PendingIntent.getActivity(this, 0,
				intent, 0);
		notification.setLatestEventInfo(this, title, message, pendingIntent);
		// FLAG_AUTO_CANCEL removes the notification once the user taps it.
		notification.flags = Notification.FLAG_AUTO_CANCEL;
		notification.defaults = Notification.DEFAULT_SOUND;// 声音
		// Fixed id 1, so each new result replaces the previous notification instead of stacking.
		manager.notify(1, notification);

	}
}
