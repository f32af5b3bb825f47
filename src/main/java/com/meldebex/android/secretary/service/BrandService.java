/*
 * Fetches the whole brand and series catalogue with one SOAP call, replaces both local tables with
 * it, and reports the result to the screen that asked. onStart copies the static from field into a
 * worker thread, so the network and database work run off the main thread. notice then finds the
 * newest screen of the matching class in allActivity, removes it from the list and calls its
 * refresh. That refresh call runs on the worker thread. The service stops itself after every
 * outcome.
 */
package com.meldebex.android.secretary.service;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.meldebex.android.secretary.AddCar;
import com.meldebex.android.secretary.EditCar;
import com.meldebex.android.secretary.Interface.IActivity;
import com.meldebex.android.secretary.data.SignData;
import com.meldebex.android.secretary.data.SubClassData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

/*
 * 品牌车系更新服务
 *
 * SOAP method getBrandSeries, one property: type = "Android".
 * Reply (the string the response carries):
 *   {"code":"1","message":{
 *       "brand":[{"signid":"1","name":"奥迪","letter":"A"}, ...],
 *       "series":[{"catesubclassid":"0","brandid":"1","signid":"1","name":"一汽大众奥迪"},
 *                 {"catesubclassid":"12","brandid":"1","signid":"1","name":"奥迪A4L"}, ...]}}
 *   brand rows go to SignData (SIGNID, SIGN_NAME, SIGN_LETTER); series rows go to SubClassData
 *   (catesubclassid, brandid, SIGNID, SIGN_NAME) in the order given; catesubclassid "0" is a
 *   heading row (maker) that the series spinner shows but does not let be chosen.
 *   Any other code is a failure; its "message" is a text.
 * The screen (from 0: AddCar, 1: EditCar) gets refresh(code, text): 1 success, 0 failure,
 * -1 network error.
 */
public class BrandService extends Service
{
	private static final String NAMESPACE = "http://api.autohelper.example/";
	private static final String URL = "http://api.autohelper.example/secretary/ws.php";
	private static final String BRAND_NAME = "getBrandSeries";
	/**
	 * The SOAPAction value is the namespace followed by the method name.
	 */
	private static final String BRAND_ACTION = NAMESPACE + BRAND_NAME;

	/**
	 * Codes passed to the screen's refresh.
	 */
	private static final int FAILURE = 0;
	private static final int SUCCESS = 1;
	private static final int NETERROR = -1;

	/**
	 * Screens waiting for a result; the screens and the worker thread both read and change this
	 * list.
	 */
	public static List<Activity> allActivity = new ArrayList<Activity>();
	/** 0: AddCar 请求更新, 1: EditCar 请求更新 */
	public static int from = 0;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		// from is copied when the thread starts, so a later change to the static field does not
		// redirect this run's result.
		new brandThread(from).start();
	}

	class brandThread extends Thread {
		private int from;

		public brandThread(int from) {
			this.from = from;
		}

		public void run() {
			String result;
			try {
				SoapObject rpc = new SoapObject(NAMESPACE, BRAND_NAME);
				rpc.addProperty("type", "Android");
				SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
						SoapEnvelope.VER11);
				envelope.bodyOut = rpc;
				// Makes ksoap2 encode the request in the form .NET-style services expect.
				envelope.dotNet = true;
				envelope.setOutputSoapObject(rpc);
				HttpTransportSE ht = new HttpTransportSE(URL);
				ht.debug = true;
				ht.call(BRAND_ACTION, envelope);
				result = envelope.getResponse().toString();
				Log.e("品牌车系更新返回结果", result);
			} catch (Exception e) {
				e.printStackTrace();
				// A transport or SOAP fault ends here with NETERROR; parse and database errors
				// below report FAILURE instead.
				notice(from, NETERROR, "网络异常，车系更新失败");
				return;
			}
			try {
				JSONObject jb = new JSONObject(result);
				// Only the string "1" counts as success, and the tables are left untouched on any
				// other code.
				if (!"1".equals(jb.getString("code"))) {
					notice(from, FAILURE, "车系更新失败");
					return;
				}
				JSONObject message = jb.getJSONObject("message");
				// Both arrays are fetched before saveData runs, so a reply missing either key
				// fails before any table is dropped.
				saveData(message.getJSONArray("brand"), message.getJSONArray("series"));
				notice(from, SUCCESS, "车系更新成功");
			} catch (Exception e) {
				e.printStackTrace();
				notice(from, FAILURE, "车系更新失败");
			}
		}
	}

	/**
	 * 替换品牌表和车系表
	 */
	private void saveData(JSONArray brands, JSONArray series) throws Exception {
		SignData sdb = new SignData(this);
		SubClassData subdb = new SubClassData(this);
		try {
			// Drop then create empties the brand table, so afterwards it holds only the rows of
			// this reply, in reply order.
			sdb.DropTable();
			sdb.creatTable();
			for (int i = 0; i < brands.length(); i++) {
				JSONObject b = brands.getJSONObject(i);
				sdb.insert(b.getString("signid"), b.getString("name"), b.getString("letter"));
			}
			subdb.DropTable();
			subdb.creatTable();
			for (int i = 0; i < series.length(); i++) {
				JSONObject s = series.getJSONObject(i);
				subdb.insert(s.getString("catesubclassid"), s.getString("brandid"),
						s.getString("signid"), s.getString("name"));
			}
		} finally {
			// Both helpers are closed even when an insert throws.
			sdb.close();
			subdb.close();
		}
	}

	/**
	 * 通知发起更新的界面，然后停止服务
	 */
	private void notice(int from, int code, String message) {
		Class<?> screen = from == 1 ? EditCar.class : AddCar.class;
		Activity activity = null;
		// Scans from the end, so the most recently added screen of that class wins.
		for (int i = allActivity.size() - 1; i >= 0; i--) {
			if (screen.isInstance(allActivity.get(i))) {
				activity = allActivity.get(i);
				break;
			}
		}
		if (activity != null) {
			// removeAll with a singleton drops every entry of that screen, not only the first, so
			// a screen registered twice is fully cleared.
			allActivity.removeAll(Collections.singleton(activity));
			((IActivity) activity).refresh(code, message);
		} else {
			Log.e("BrandService", "no screen to refresh");
		}
		// Runs after every outcome, including when no screen was found.
		stopSelf();
	}
}
