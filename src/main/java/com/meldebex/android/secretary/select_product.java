/*
 * Loads the car models for one series, given as the "bseriesid" extra, from a SOAP web service on
 * a background task and shows them as a grouped list. onPostExecute parses the JSON reply into
 * subclass header rows, each followed by its product rows, all productOV objects appended to the
 * adapter's list. Tapping a row marks it, stores its name and id in the "Product" preferences and
 * closes with RESULT_OK; Cancel clears both keys instead. init must build the list and the adapter
 * before starting the task, since the task writes into that adapter's list.
 */
package com.meldebex.android.secretary;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.meldebex.android.secretary.data.ProductlistAdapter;
import com.meldebex.android.secretary.data.productOV;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class select_product extends Activity implements View.OnClickListener,
		AdapterView.OnItemClickListener {

	Button cancelButton;
	ListView listView;
	ProductlistAdapter adapter;
	/**
	 * Shown in init while the request runs and dismissed in onPostExecute.
	 */
	ProgressDialog pd;
	
	// 网络请求接口地址
	private static String URL = "http://api.carservice.example/secretary/ws.php";
	private static final String NAMESPACE = "http://api.carservice.example/";
	private static final String METHOD_NAME = "getProductInfo";
	private static String SOAP_ACTION = "http://api.carservice.example/" + METHOD_NAME;

	/**
	 * This list is static but init replaces it each time, so it is the newest screen's list; each
	 * background task fills its own screen's list (its adapter's), not a newer screen's.
	 */
	public static List<Object> viewDataList = new ArrayList<Object>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.select_product);
		init();
	}

	private void init() {
		cancelButton = (Button) findViewById(R.id.select_product_cancel_button);
		listView = (ListView) findViewById(R.id.select_product_listView);
		pd = new ProgressDialog(this);
		viewDataList = new ArrayList<Object>();
		// The third argument, 1, is passed to ProductlistAdapter as it stands.
		adapter = new ProductlistAdapter(this, viewDataList, 1);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);

		cancelButton.setOnClickListener(this);
		pd.setMessage("加载车型");
		pd.show();
		// The task never reads its argument; the series id comes from the intent extras.
		new getProduceThread().execute("");
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == cancelButton.getId()) {
			SharedPreferences preferences = getSharedPreferences("Product",
					MODE_PRIVATE);
			SharedPreferences.Editor editor = preferences.edit();
			// putString with null removes the key, so both stored values are cleared.
			editor.putString("name", null);
			editor.putString("id", null);
			// RESULT_OK is set only if the write succeeded; the screen closes either way.
			if (editor.commit()) {
				setResult(RESULT_OK);
			}
			onBackPressed();
		}
	}

	private int String2Int(String num) {
		// Any input that does not parse, null included, gives -1, e.g. "3" gives 3 and "abc" gives
		// -1.
		int i = -1;
		try {
			i = Integer.parseInt(num);
		} catch (Exception e) {

		}
		return i;
	}

	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Header rows and product rows are both productOV, so the cast holds at any position.
		productOV prdOV = (productOV) viewDataList.get(position);
		prdOV.setIsSelect(true);
		viewDataList.set(position, prdOV);
		adapter.notifyDataSetChanged();
		
		SharedPreferences preferences = getSharedPreferences("Product",
				MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString("name", prdOV.getPrdname());
		editor.putString("id", prdOV.getPrdid());
		if (editor.commit()) {
			setResult(RESULT_OK);
		}
		onBackPressed();
	}

	/**
	 * 开启一个异步任务加载车型数据
	 */
	private class getProduceThread extends AsyncTask<String, Object, String> {

		@Override
		protected String doInBackground(String... params) {
			// On any failure result stays "", which makes new JSONObject in onPostExecute throw
			// and show the failure toast.
			String result = "";
			try {

				String bseriesid = getIntent().getExtras().getString("bseriesid");
				SoapObject rpc = new SoapObject(NAMESPACE, METHOD_NAME);
				SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
						SoapEnvelope.VER11);
				envelope.bodyOut = rpc;
				envelope.dotNet = true;
				envelope.setOutputSoapObject(rpc);
				// The request carries two properties: a fixed client type and the series id.
				rpc.addProperty("type", "Android");
				rpc.addProperty("bseriesid", bseriesid);
				HttpTransportSE ht = new HttpTransportSE(URL);
				ht.debug = true;
				ht.call(SOAP_ACTION, envelope);
				Log.d("", "-----------" + envelope.getResponse().toString()
						+ "------------");
				result = envelope.getResponse().toString();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			// This runs on the UI thread, so the list and the adapter can be changed here.
			pd.dismiss();
			List<Object> viewDataList = adapter.getViewDataList(); // 本屏的列表
			try {
				Log.e("车小秘获取车型列表结果", result);

				JSONObject jb = new JSONObject(result);
				String code = jb.getString("code");	
				// A code above zero means success; "0", a negative number or text that is not a
				// number goes to the failure branch.
				if (String2Int(code) > 0) {
					JSONArray message = jb.getJSONArray("message");
					for(int i = 0; i < message.length();i++){
						JSONObject catsubObject = message
								.getJSONObject(i);
						productOV catesubOV = new productOV();
						catesubOV.setCatesubid(catsubObject.getString("catesubid"));
						catesubOV.setCatesubname(catsubObject.getString("catesubname"));
						catesubOV.setIscatesub(true);
						// Each subclass header is added before its products, so every group stays
						// together in the list.
						viewDataList.add(catesubOV);
						adapter.notifyDataSetChanged();
						
						// getString returns a JSON array value as its JSON text and a JSON null as
						// "null", so the text is parsed again below unless it is "null".
						String prdarrayString = catsubObject.getString("product");

						// product 为 "null" 时跳过
						if (!prdarrayString.equals("null")) {
							JSONArray prdArray = new JSONArray(prdarrayString);

							for (int j = 0; j < prdArray.length(); j++) {
								JSONObject prdJsonObject = prdArray
										.getJSONObject(j);
								productOV prdOV = new productOV();
								prdOV.setPrdid(prdJsonObject.getString("id"));
								prdOV.setPrdname(prdJsonObject.getString("prdname"));
								prdOV.setPrdkind(prdJsonObject.getString("prdkind"));
								prdOV.setPrdstyle(prdJsonObject.getString("prdstyle"));
								prdOV.setIscatesub(false);
								viewDataList.add(prdOV);
								adapter.notifyDataSetChanged();
							}
						}
					}
				} else {					
					Toast.makeText(select_product.this, "获取车型列表失败！",
							Toast.LENGTH_LONG).show();
					Log.e("message", jb.getString("message"));
				}
			} catch (Exception e) {
				// Any parse error, a missing key included, lands here; rows already added before
				// the error stay in the list.
				pd.dismiss();
				Toast.makeText(select_product.this, "获取车型列表失败！",
						Toast.LENGTH_LONG).show();
				e.printStackTrace();
				Log.e("exception", "_______________________");
			}
			super.onPostExecute(result);
		}
	}

}
