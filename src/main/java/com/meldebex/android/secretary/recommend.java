/*
 * Fetches an application list from a SOAP web service, shows it in a list view, and opens a tapped
 * entry's address in a viewer. onCreate builds the screen, and init starts getAppThread. That task
 * calls the service off the UI thread, then on the UI thread parses the JSON reply into AppOV
 * items added to the adapter's list. Each item then gets its own getAppIconThread, which downloads
 * the icon and puts the item back into viewDataList by matching id. Tapping an item opens it only
 * when its publish flag is set.
 */
package com.meldebex.android.secretary;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.meldebex.android.secretary.data.AppOV;
import com.meldebex.android.secretary.data.applistAdapter;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

/**
 * The activity is its own click and item-click listener; init registers both.
 */
public class recommend extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener{
 private static final String NAMESPACE = "http://api.vendor.example/";
 private static String URL = "http://api.vendor.example/secretary/ws.php";
 private static final String METHOD_NAME = "getApplyList";
 private static String SOAP_ACTION = "http://api.vendor.example/getApplyList";
 /**
  * Replaced with a new list on every init, so it refers to the list of the most recently created
  * screen. Items are AppOV even though the type is Object, and the casts in onItemClick and the
  * icon task depend on that.
  */
 public static List<Object> viewDataList = new ArrayList<Object>();
 /*
 * 组件声明
 */
 applistAdapter adapter;
 Button backButton;
 ListView listView;
 ProgressDialog pd;
 
 @Override
 protected void onCreate(Bundle savedInstanceState) {
  super.onCreate(savedInstanceState);
  requestWindowFeature(Window.FEATURE_NO_TITLE);// 去除标题
  
  setContentView(R.layout.recommend);
  init();
  
 }

 @Override
 protected void onPause() {
  super.onPause();
 }

 @Override
 protected void onResume() {
  super.onResume();
 }

 private void init() {
  backButton = (Button) findViewById(R.id.recommend_back_button);
  listView = (ListView) findViewById(R.id.recommend_listView);
  pd = new ProgressDialog(this);
  // Reset before the adapter is built, so the adapter receives the new list.
  viewDataList = new ArrayList<Object>();
  adapter = new applistAdapter(this, viewDataList,1);
  listView.setAdapter(adapter);
  pd.setMessage("加载中");
  pd.show();
  // The task's onPostExecute runs on the UI thread after init returns, so the listeners set below
  // are in place before any item appears.
  new getAppThread().execute("");
  backButton.setOnClickListener(this);
  listView.setOnItemClickListener(this);
 }

public void onClick(View v) {
 int id = v.getId();
 if(id == backButton.getId()){
  this.onBackPressed();
 }
 
}

/**
 * Parses a decimal string and returns -1 for anything unparsable, including null. For example, "3"
 * gives 3 and "abc" gives -1.
 */
private int String2Int(String num){
	int i = -1;
	try{
		i = Integer.parseInt(num); 
	}catch(Exception  ex){
		
	}
	return i;
}
private class getAppThread extends AsyncTask<String, Object, String> {

 @Override
 protected String doInBackground(String... params) {
  // Stays empty if the call throws; new JSONObject("") then fails in onPostExecute, which shows
  // the failure toast.
  String result = "";
  try {
	SoapObject rpc = new SoapObject(NAMESPACE, METHOD_NAME);
	   SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
	   envelope.bodyOut = rpc;
	   // 设置是否调用的是.net开发的WebService
	   envelope.dotNet = true;
	   envelope.setOutputSoapObject(rpc);
	   // 添加一个请求参数
	   rpc.addProperty("type", "Android");
	   HttpTransportSE ht = new HttpTransportSE(URL);
	   ht.debug = true;
	   // Blocks this worker thread until the reply arrives; the response's string form is the JSON
	   // text parsed in onPostExecute.
	   ht.call(SOAP_ACTION, envelope);
	   Log.d("软件列表", "-----------" + envelope.getResponse().toString() + "------------");
	   result = envelope.getResponse().toString();

      
  } catch (Exception e) {
   
   e.printStackTrace();
  }
  return result;
 }

 @Override
 protected void onPostExecute(String result) {
  pd.dismiss();
  // This local shadows the static field, so new items go into whatever list the adapter holds.
  List<Object> viewDataList = adapter.getViewDataList(); // 本屏的列表
  try {
   Log.e("车小秘获取应用列表结果" , result);
   JSONObject jb = new JSONObject(result);
   String code=jb.getString("code");
   int c=String2Int(code);
   // Only a code that parses to a positive number counts as success; "0", "-2" or a non-number
   // take the failure branch.
   if(c>0){
	   JSONArray message = jb.getJSONArray("message");
	   for(int i=0;i<message.length();i++){
		   JSONObject app = message.getJSONObject(i);
		   AppOV appOV = new AppOV();
		   appOV.setId(app.getString("id"));
		   appOV.setName(app.getString("name"));
		   appOV.setFullname(app.getString("fullname"));
		   appOV.setEdition(app.getString("edition"));
		   appOV.setIcon(app.getString("icon"));
		   appOV.setDt(app.getString("dt"));
		   // An ispublish of 1 means published; any other integer means not published.
		   if(app.getInt("ispublish")==1){
			   appOV.setIspublish(true);
		   }
		   else{
			   appOV.setIspublish(false);
		   }
		   appOV.setSore(app.getInt("sort"));
		   appOV.logmessage();
		   viewDataList.add(appOV);
		   adapter.notifyDataSetChanged();
		   // One download task per item, started after the item is already listed, so each item
		   // appears without its icon until its task finishes.
		   new getAppIconThread().execute(appOV);
	   }
   }
   else{
	   Toast.makeText(recommend.this, "获取应用列表失败！", Toast.LENGTH_LONG).show();
	   Log.e("message", jb.getString("message"));
   }
   
   
  } catch (Exception e) {
   pd.dismiss();
   Toast.makeText(recommend.this, "获取应用列表失败！", Toast.LENGTH_LONG).show();
   e.printStackTrace();
   Log.e("exception", "_______________________");
  }
  super.onPostExecute(result);
 }

}
/*
* 获取icon线程
*/
private class getAppIconThread extends AsyncTask<AppOV, Object, Bitmap> {
/**
 * Assigned from the task argument in doInBackground and read in onPostExecute, so each task
 * instance handles exactly one item.
 */
AppOV appOV;
protected Bitmap doInBackground(AppOV... params) {
Bitmap image = null;
try {
appOV = params[0];
// Spaces are encoded so the URL can be built; for example, "my icon.png" becomes "my%20icon.png".
String url = params[0].getIcon().replaceAll(" ", "%20");
Log.e("获取应用ICON地址:", url);
image = getImage(url);

} catch (Exception e) {
Log.e("反馈异常", "........................................");
pd.dismiss();
e.printStackTrace();
}
return image;
}
 private Bitmap getImage(String url) {
	 URL imageulr = null;
	 Bitmap bitmap = null;
	 // The default icon is loaded first and returned unchanged when the URL is malformed or the
	 // stream does not decode.
	 BitmapDrawable bd = (BitmapDrawable)getResources().getDrawable(R.drawable.app_no_icon);
	 bitmap = bd.getBitmap();
	 try {
	imageulr = new URL(url);
	} catch (MalformedURLException e1) {
	e1.printStackTrace();
	return bitmap;
	}
	HttpURLConnection conn = null;
	try {
	conn = (HttpURLConnection) imageulr.openConnection();
	conn.setDoInput(true);
	conn.connect();
		InputStream is = conn.getInputStream();
		BufferedInputStream bis = new BufferedInputStream(is);
		Bitmap decoded = BitmapFactory.decodeStream(bis);
		if (decoded != null) bitmap = decoded; // 解不出图时留默认图标
		bis.close();
		is.close();
		} catch (IOException e) {
		e.printStackTrace();
		BitmapDrawable bmpDraw = (BitmapDrawable) recommend.this.getResources()
		.getDrawable(R.drawable.app_no_icon);
		bitmap = bmpDraw.getBitmap();
		} finally {
		// Releases the connection on both the success path and the IOException path.
		if (conn != null) conn.disconnect();
		}
		return bitmap;
		}
 @Override
 protected void onPostExecute(Bitmap result) {
	 pd.dismiss();
 try {
	 appOV.setIconBitmap(result);
	 // Replaces each entry whose id equals the downloaded item's id and refreshes the adapter per
	 // match. The bitmap is stored even when it is null, which happens if doInBackground threw.
	 for(int i=0;i<viewDataList.size();i++){
		 AppOV app = (AppOV) viewDataList.get(i);
		 if(app.getId().equals(appOV.getId())){
			 viewDataList.set(i, appOV);
			 adapter.notifyDataSetChanged();
		 }
	 }

 } catch (Exception e) {
	 pd.dismiss();
	 Toast.makeText(recommend.this, "获取应用icon失败！", Toast.LENGTH_LONG).show();
	 e.printStackTrace();
	 Log.e("exception", "_______________________");
 }
 super.onPostExecute(result);
}

}


public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	// Position indexes viewDataList directly, so this relies on it being the list the adapter
	// displays.
	AppOV appOV = (AppOV) viewDataList.get(position);
	Log.e(appOV.getName(), appOV.getEdition());
	if(appOV.getIspublish()){
		try{
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_VIEW); 
		// The edition string is used as the URI to view; if startActivity throws, for example when
		// no activity handles the URI, the failure toast is shown.
		Uri content_url = Uri.parse(appOV.getEdition()); 
		intent.setData(content_url); 
		startActivity(intent);
		}
		catch(Exception ex){
			Toast.makeText(recommend.this, "下载失败", Toast.LENGTH_LONG).show();
		}
		
	}
	else{
		// Unpublished items only show a toast and open nothing.
		Toast.makeText(recommend.this, "敬请期待", Toast.LENGTH_LONG).show();
	}
}
}
