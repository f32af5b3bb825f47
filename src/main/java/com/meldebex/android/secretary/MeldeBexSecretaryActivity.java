/*
 * Shows a five-tab screen in which each tab hosts its own activity, and starts RemindService when
 * created. Custom bottom image buttons switch the tabs. The static mCurTab tracks which button is
 * drawn pressed, and the car check in havecar() gates tabs 1 to 3. After the first tab is
 * selected, an AsyncTask sends a SOAP request with the app version. Its JSON reply is parsed on
 * the UI thread and, when the returned code is positive, dialog() offers to open the download URL.
 */
package com.meldebex.android.secretary;

import android.app.AlertDialog;
import android.app.TabActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.TabHost;
import android.widget.TabHost.TabSpec;
import android.widget.Toast;

import com.meldebex.android.secretary.data.carName;
import com.meldebex.android.secretary.data.publicData;
import com.meldebex.android.secretary.service.RemindService;

import org.json.JSONObject;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class MeldeBexSecretaryActivity extends TabActivity {
	private static final String NAMESPACE = "http://api.autohelper.example/";
	private static final String UPDATA_NAME = "getAppDownloadUrl";
	private static final String UPDATA_ACTION = NAMESPACE + UPDATA_NAME;
	private static final String URL = "https://api.autohelper.example/secretary/ws.php";
	// 提供当前添加点击事件的下标供各标签点击事件共享
	private static int mCurTab;
	// TabHost实例
	TabHost tabHost;
	/**
	 * Set before this activity is created to open tab 3 instead of tab 0; onCreate clears it
	 * whether or not the car check lets that tab open.
	 */
	public static boolean remind = false;
	/**
	 * Only read in onPause while tab 0 is current; it is then cleared, so the slide-down
	 * transition is applied to one pause only.
	 */
	public static boolean openList = false;

	public void onBackPressed() {
		Toast.makeText(this, "click", Toast.LENGTH_LONG).show();
		super.onBackPressed();
	}

	protected void onPause() {
		super.onPause();
		if( mCurTab == 0 && openList ){
			openList = false;
			overridePendingTransition(R.anim.slide_down_in,R.anim.no_move);
		}
	}

	// 底部按钮集合
	ImageButton[] bnBottom = new ImageButton[5];
	// 五个Tab的spec
	TabSpec OverviewTab, SpendTab, FuelTab,  RemindTab, SetTab;

	// 底部按钮点击状态图片
	private int[] pressResources = { 
			R.drawable.overviewpress,
			R.drawable.spendpress,
			R.drawable.fuelpress,
			R.drawable.remindpress,
			R.drawable.setpress };

	// 底部按钮正常状态图片
	private int[] normalResources = { 
			R.drawable.overview,
			R.drawable.spend,
			R.drawable.fuel,
			R.drawable.remind,
			R.drawable.set };

	/**
	 * Tabs must be added before the buttons are wired, because each listener calls setCurrentTab
	 * with its index and the index order matches the addTab order.
	 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.bottom);
		Intent intent=new Intent(this,RemindService.class);
		startService(intent);
		// 获取TabHost
		tabHost = (TabHost) findViewById(android.R.id.tabhost);

		// 实例化TabSpec
		OverviewTab = tabHost.newTabSpec("tab1");
		SpendTab = tabHost.newTabSpec("tab2");
		FuelTab = tabHost.newTabSpec("tab3");
		RemindTab = tabHost.newTabSpec("tab4");
		SetTab = tabHost.newTabSpec("tab5");

		OverviewTab.setIndicator("1").setContent(
				new Intent(this, main.class));
		SpendTab.setIndicator("2").setContent(
				new Intent(this, spend.class));
		FuelTab.setIndicator("3").setContent(
				new Intent(this, fuel.class));
		RemindTab.setIndicator("4").setContent(
				new Intent(this, remind.class));
		SetTab.setIndicator("5").setContent(
				new Intent(this, set_1_2.class));
		// 将TabSpec添加到TabHost中
		tabHost.addTab(OverviewTab);
		tabHost.addTab(SpendTab);
		tabHost.addTab(FuelTab);
		tabHost.addTab(RemindTab);
		tabHost.addTab(SetTab);
		bnBottom[0] = (ImageButton) findViewById(R.id.main_tab_button_0);
		bnBottom[1] = (ImageButton) findViewById(R.id.main_tab_button_1);
		bnBottom[2] = (ImageButton) findViewById(R.id.main_tab_button_2);
		bnBottom[3] = (ImageButton) findViewById(R.id.main_tab_button_3);
		bnBottom[4] = (ImageButton) findViewById(R.id.main_tab_button_4);
		// j is a final copy of i for the listener; the loop bound of 5 matches both image arrays
		// and bnBottom.
		for (int i = 0; i < pressResources.length; i++) {
			final int j = i;
			bnBottom[i].setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					// Indexes 1 to 3 need at least one saved car; without one, the tab and mCurTab
					// stay unchanged and the add-car prompt is shown.
					if((j == 1 || j == 2 || j == 3) && !havecar()){
						remindAddCar();
					}else{
						// 把原按钮的视觉改为正常状态
						bnBottom[mCurTab]
								.setImageResource(normalResources[mCurTab]);
						// 设置当前的图片为按下状态
						bnBottom[j].setImageResource(pressResources[j]);
						// The old button is reset before mCurTab moves to j, so only one button
						// looks pressed; mCurTab is static, so a later instance starts from the
						// last tab chosen.
						tabHost.setCurrentTab(j);
						mCurTab = j;
					}
				}
			});
		}
		// performClick runs the listener at once, so the initial tab also goes through the car
		// check.
		if(remind){
			bnBottom[3].performClick();
			remind=false;
		}else{
			bnBottom[0].performClick();
		}
		// Runs after the tab setup; the network call happens in doInBackground, off the UI thread.
		new updataThread().execute("");
	}

	private void remindAddCar() {
		// Checks the database again, since the caller's check happened earlier; the dialog cannot
		// be cancelled and only leads to AddCar.
		if (!havecar()) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage("请先设置当前车辆？").setTitle("提示")
					.setCancelable(false).setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									startActivity(new Intent(MeldeBexSecretaryActivity.this,AddCar.class));
								}
							}).show();
		}
	}
	private boolean havecar() {
		carName havecardb=new carName(this);
		Cursor cursor=havecardb.selectShow();
		// The row count is read before closing, so closing errors, which are swallowed, do not
		// change the result.
		int num=cursor.getCount();
		try {
			if(cursor!=null){
				cursor.close();
			}
			if(havecardb!=null){
				havecardb.close();
			}
		} catch (Exception e) {
			
		}
		return num > 0;
	}

	public void setfrom(int from) {
		// Values outside 0 to 4 are ignored; a valid index behaves like a user tap, including the
		// car check.
		if (from >= 0 & from <= 4) {
			bnBottom[from].performClick();
		}
	}
	/**
	 * Any unparsable text, including null, gives -1, so a non-numeric code counts as "no update".
	 */
	private int String2Int(String str){
		int r = -1 ;
		try{
			r = Integer.parseInt(str) ;
		}catch(Exception e){
		}
		return r ; 
	}
	private class updataThread extends AsyncTask<String, Object, String> {
		/**
		 * Sends a SOAP 1.1 call whose properties are type = "Android" and the current version
		 * name; the reply body is returned as a string.
		 */
		protected String doInBackground(String... ags) {// 更新
			String response = "";
			SoapObject rpc;
			try {
				rpc = new SoapObject(NAMESPACE, UPDATA_NAME);
				SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
						SoapEnvelope.VER11);
				envelope.bodyOut = rpc;
				envelope.dotNet = true;
				envelope.setOutputSoapObject(rpc);
				// 数据
				String V = publicData.getAppVersionName(MeldeBexSecretaryActivity.this) ;
				rpc.addProperty("type", "Android");
				rpc.addProperty("v", V);
				// 请求
				HttpTransportSE ht = new HttpTransportSE(URL);
				ht.debug = true;
				ht.call(UPDATA_ACTION, envelope);
				// On any failure the response stays "", which onPostExecute handles in its catch.
				response = envelope.getResponse().toString();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return response;
		}

		protected void onPostExecute(String result) {
			try {
				Log.e("车小秘检测更新返回结果",result) ;
				// An empty or non-JSON result makes this throw, so only the exception log runs and
				// no dialog appears.
				JSONObject jb = new JSONObject(result);
				String code = jb.getString("code") ;
				// For example, code "1" leads to reading the message object's v and url, while "0"
				// or "abc" leads to logging message as plain text.
				if( String2Int(code) > 0 ){
					JSONObject message = jb.getJSONObject("message");
					String v = message.getString("v");
					String url = message.getString("url");
					dialog(v, url) ;
				}else{
					String errorMessage = jb.getString("message") ;
					Log.e("message",errorMessage) ;
				}
			} catch (Exception e) {
				e.printStackTrace();
				Log.e("exception","_______________________") ;
			}
			super.onPostExecute(result);
		}
	}
	/**
	 * 更新提示并且下载
	 * 
	 * @param url
	 *            下载Url
	 * @param v
	 *            版本号v
	 */
	protected void dialog(String v, final String url) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("有更新版本" + v + "，是否更新？");
		builder.setTitle("提示");
		builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// If no app can handle the URL, or it fails to start, the user gets a toast
				// instead of a crash.
				try {
					Intent intent = new Intent();
					intent.setAction("android.intent.action.VIEW");
					Uri content_url = Uri.parse(url) ;
					intent.setData(content_url);
					startActivity(intent);
				} catch (Exception e) {
					Toast.makeText(MeldeBexSecretaryActivity.this,"下载失败", Toast.LENGTH_LONG).show() ;
				}
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

}
