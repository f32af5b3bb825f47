/*
 * Backs up local car, spending and reminder records to a SOAP web service from a started service.
 * Each start resets three shared volatile status flags and launches three upload threads plus a
 * polling thread. Each upload thread reads its table into a JSON array, sends it with the user id,
 * checks the JSON reply, asks the local table to record the upload and then sets its flag to a
 * result code. The polling thread checks the flags once a second and turns the combined outcome
 * into a notification and a refresh call on a listed activity, then marks all flags ISOVER. A
 * static activity list also lets callers finish every activity and stop the service.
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
import android.os.IBinder;
import android.util.Log;

import com.meldebex.android.secretary.Interface.IActivity;
import com.meldebex.android.secretary.R;
import com.meldebex.android.secretary.data.RemindData;
import com.meldebex.android.secretary.data.SubClassData;
import com.meldebex.android.secretary.data.carName;
import com.meldebex.android.secretary.data.publicData;
import com.meldebex.android.secretary.data.spendData;
import com.meldebex.android.secretary.notice_dialog;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

/*
 * 将车辆、花费和提醒数据同步到服务器的服务
 */
public class SynchronousService extends Service
{ 
	
	
	
	
	/**
	 * All three calls share one endpoint and namespace; each SOAP action is this namespace
	 * followed by the matching method name below, for example NAMESPACE + synCostToServer for
	 * spending.
	 */
	private static final String NAMESPACE = "http://api.carsync.example/" ; 
    //Web Service的URL 
    private static String URL = "https://api.carsync.example/secretary/ws.php"; 
    private static String UPCAR_ACTION = NAMESPACE + "synCarToServerSecretary"; 
    private static String SPEND_ACTION = NAMESPACE + "synCostToServer";
    private static String REMIND_ACTION = NAMESPACE + "synRemindToServer";
    
    private static final String UPCAR_NAME = "synCarToServerSecretary" ;
    private static final String SPEND_NAME = "synCostToServer";
    private static final String REMIND_NAME = "synRemindToServer";
	
    /**
     * Car table helper opened in onCreate and closed in onDestroy; UpCarData reads it and calls
     * its updata after the server accepts the upload.
     */
    carName cardb;
    /**
     * Cursor over the car rows, held by the service rather than by getCarMessage: it stays open
     * after an upload and is closed either at the start of the next getCarMessage call or in
     * onDestroy.
     */
    Cursor carCursor;
    //上传车辆
    volatile int  upCarOver = NOSTART;
    //上传花费
    volatile int  upSpendOver = NOSTART;
    //上传提醒
	volatile int upRemindOver = NOSTART;
    
    /**
     * Status codes for the three flags: NOSTART and ISSTART mean a thread has not finished,
     * SUCCESS, FAILURE and NETERROR are results an upload thread leaves, and ISOVER means
     * noticeThread has already reported them. The same codes drive Notice and the refresh code.
     */
    private static final int FAILURE = 0;
    private static final int SUCCESS = 1;
    private static final int NOSTART = 2;
    private static final int ISSTART = 3;
    private static final int ISOVER = 4;
    private static final int NETERROR = 5;
    
    /**
     * Static list searched by getActivityByName and finished by exitApp; nothing in this class
     * adds to or removes from it.
     */
    public static List <Activity > allActivity = new ArrayList <Activity > ();

	IActivity iActivity ;
	private String userID ;
    
    /**
     * Returns the first listed activity whose fully qualified class name contains name as a
     * substring, so a short key like set matches any class with those letters anywhere in its
     * name; null when none does.
     */
    public  static Activity getActivityByName(String name){
	    for(Activity ac:allActivity){
	    	if(ac.getClass().getName().indexOf(name)>=0){
	    		return ac;
	    	}
	    }
	    return null;
		
	}
    /**销毁所有的activity和关闭服务*/
	public static void exitApp(Context con) {
	    
	    // Finishes every listed activity but leaves the list itself unchanged, then stops this
	    // service through an explicit intent.
	    for(Activity ac:allActivity){
	    	ac.finish();
	    }
	    Intent it = new Intent(con,SynchronousService.class);
	    con.stopService(it);
	}
	@Override 
	public void onCreate() { 
        //实例化车辆数据库
		cardb = new carName(this);
		// User id sent with every upload; the first source is used unless it is empty, in which
		// case the second one is read instead.
		userID = new publicData().getMeldebexUserID(this);
		if(userID==null|userID.equals("")){
			userID = new publicData().getSinaWeiboId(this);
		}
		super.onCreate(); 
	} 
	@Override 
	public void onDestroy() { 
        //关闭数据库
		if(carCursor!=null){
			// Releases the cursor left open by the last getCarMessage before its database helper
			// is closed.
			carCursor.close();
			carCursor = null;
		}
		if(cardb!=null){
		cardb.close();
		cardb = null;
		}
		super.onDestroy(); 
	} 
	@Override
	public void onStart(Intent intent , int startId){
		upCarOver = upSpendOver = upRemindOver = NOSTART;// a later backup on the running service starts afresh
		// The four threads run concurrently and in no fixed order; noticeThread copes with this
		// because NOSTART and ISSTART on their own match none of its branches, so it keeps polling
		// until upload threads write results.
		new UpCarData().start();
        new upspendData().start();
        new upRemindData().start();
        new noticeThread().start();
		super.onStart(intent ,startId); 
	}
	@Override 
	public IBinder onBind(Intent intent) { 
		// Started-only service: binding returns null.
		return null; 
	} 
	//上传提醒数据
	class upRemindData extends Thread{
		public upRemindData(){
			
		}
		public void run(){
			RemindData rdb = null;
			try{
			upRemindOver = ISSTART;
			// Built before any network work; a read error inside getRemindjson only shortens the
			// array, and an empty array counts as SUCCESS with no call made.
			JSONArray jsonArray = getRemindjson();
			Log.e("json_costlist",jsonArray.toString());
			if(jsonArray.length()<=0){
				upRemindOver = SUCCESS;
				Log.e("null","spend data");
				return;
			}
			SoapObject rpc = new SoapObject(NAMESPACE, REMIND_NAME);
			rpc.addProperty("json_remindlist", jsonArray.toString());
			rpc.addProperty("userid", userID);

			
			SoapSerializationEnvelope envelope = new  SoapSerializationEnvelope(
					SoapSerializationEnvelope.VER11);
			envelope.bodyOut = rpc; 
			//设置是否调用的是.Net开发的Web Service 
			envelope.dotNet = true; 
			//等价于envelope.bodyOut = rpc; 
			envelope.setOutputSoapObject(rpc); 
			
			HttpTransportSE ht = new HttpTransportSE(URL); 
			ht.debug = true; 
			// Blocking HTTP call on this worker thread; any transport, SOAP or later JSON parsing
			// error, including a missing code, data or msg key, falls into the catch and becomes
			// NETERROR.
			ht.call(REMIND_ACTION, envelope); 
			
			String result = envelope.getResponse().toString();
			JSONObject jsonObject;
				jsonObject = new JSONObject(result);
				String code = jsonObject.getString("code");
				String data = jsonObject.getString("data");
				String msg = jsonObject.getString("msg");
				Log.e("上传提醒返回信息",""+envelope.getResponse().toString());
				// The reply counts as accepted only when msg is exactly success and code is
				// exactly 1; for example code 1 with msg error gives FAILURE. The data field is
				// read but not checked here, unlike the spending and car uploads.
				boolean isSuccess = (msg.equals("success")) & (code.equals("1"));
				if(isSuccess){
					 rdb = new RemindData(SynchronousService.this);
					 // Records the upload in the local reminder table; its boolean result decides
					 // between SUCCESS and FAILURE even though the server has already accepted the
					 // data.
					 if(rdb.updata()){
						 Log.e("上传提醒","成功");
						 upRemindOver = SUCCESS;
						 Log.e("remind updata","------------------success--------------------");
					 }else{
						 Log.e("remind updata","------------------error--------------------");
						 upRemindOver = FAILURE;
					 }
				}else{
					Log.e("remind return","------------------error--------------------");
					upRemindOver = FAILURE;
				}
			} catch (Exception e) {
				upRemindOver = NETERROR;
				e.printStackTrace();
			} finally{
				// The helper is created only after server acceptance, so it is null on every other
				// path.
				if(rdb!=null){
					rdb.close();
				}
			}
		}
		/**
		 * Maps a localized repeat label to the server's English value by position, so remind and
		 * remindEN must be parallel arrays. If the label is the third entry of remind, the third
		 * entry of remindEN is returned; an unknown label, or null, falls back to the first
		 * English entry.
		 */
		private String interval_time(String interval){
			String[] remind = getResources().getStringArray(R.array.remindRepeat);
			String[] remindEN = getResources().getStringArray(R.array.remindRepeatEn);
			for(int i=0;i<remindEN.length;i++){
				if(remind[i].equals(interval)){
					return remindEN [i];
				}
			}
			return remindEN[0];
		}
		/**
		 * Reads each row from rdb.selectShow into one JSON object with the server's field names,
		 * renaming columns such as REMINDINITTIME to first_time and REMINDNEXTTIME to remind_time,
		 * and translating the repeat interval on the way.
		 */
		private JSONArray getRemindjson(){
			RemindData rdb = null;
			JSONArray jsonArray = new JSONArray();
			Cursor remindCursor = null;
			try {
			  rdb = new RemindData(SynchronousService.this);
			  remindCursor = rdb.selectShow();
			  // moveToFirst on an empty cursor leaves it after the last row, so the loop body
			  // never runs and an empty array is returned.
			  remindCursor.moveToFirst();
			  while(!remindCursor.isAfterLast()){
				  int synid_int = remindCursor.getColumnIndex("REMINDID");
				  String synid = remindCursor.getString(synid_int);
				  int syncarid_int = remindCursor.getColumnIndex("_id");
				  String syncarid = remindCursor.getString(syncarid_int);
				  int subject_int = remindCursor.getColumnIndex("SUBJECT");
				  String subject = remindCursor.getString(subject_int);
				  int init_time_int = remindCursor.getColumnIndex("REMINDINITTIME");
				  String init_time = remindCursor.getString(init_time_int);
				  int interval_time_int = remindCursor.getColumnIndex("INTERVALTIME");
				  String interval_time = remindCursor.getString(interval_time_int);
				  interval_time = interval_time(interval_time);
				  int next_time_int = remindCursor.getColumnIndex("REMINDNEXTTIME");
				  String next_time = remindCursor.getString(next_time_int);
				  int init_mileage_int = remindCursor.getColumnIndex("REMINDINITMILEAGE");
				  String init_mileage = remindCursor.getString(init_mileage_int);
				  int interval_mileage_int = remindCursor.getColumnIndex("INTERVAL_MILEAGE");
				  String interval_mileage = remindCursor.getString(interval_mileage_int);
				  int next_mileage_int = remindCursor.getColumnIndex("REMINDNEXTMILEAGE");
				  String next_mileage = remindCursor.getString(next_mileage_int);
				  int dt_int = remindCursor.getColumnIndex("dt");
				  String dt = remindCursor.getString(dt_int);
				try {
				    JSONObject param = new JSONObject();
				    param.put("synid", synid);
				    param.put("syncarid", syncarid);
				    param.put("subject", subject);
				    param.put("first_time", init_time);
				    param.put("remind_time", next_time);
				    param.put("interval_time", interval_time);
				    param.put("first_mileage", init_mileage);
				    param.put("remind_mileage", next_mileage);
				    param.put("interval_mileage", interval_mileage);
				    param.put("dt",dt);
				    Log.e("提醒json",param.toString());
				    jsonArray.put(param);
				} catch (JSONException e) {
					upRemindOver = FAILURE;
					e.printStackTrace();
				}
				  remindCursor.moveToNext();
			  }
			} catch (Exception e) {
				e.printStackTrace();
			}finally{
				// Helper and cursor are closed whatever happens, and any exception above is
				// swallowed, so the caller receives whatever rows were collected before the
				// failure.
				if(rdb!=null){
					rdb.close();
				}
				if(remindCursor!=null){
					remindCursor.close();
				}
			}
			return jsonArray;
		}
	}
	class upspendData extends Thread{
		public upspendData(){
			
		}
		public void run(){
			spendData sdb =null;
			try{
			// Marked started before the table is read so noticeThread keeps waiting; an empty
			// result still returns SUCCESS without touching the network.
			upSpendOver = ISSTART;
			SoapObject rpc = new SoapObject(NAMESPACE, SPEND_NAME);
			JSONArray jsonArray = getspendjson();
			Log.e("json_costlist",jsonArray.toString());
			if(jsonArray.length()<=0){
				upSpendOver = SUCCESS;
				Log.e("null","spend data");
				return;
			}
			rpc.addProperty("json_costlist", jsonArray.toString());
			rpc.addProperty("userid", userID);
			
			SoapSerializationEnvelope envelope = new  SoapSerializationEnvelope(
					SoapSerializationEnvelope.VER11);
			envelope.bodyOut = rpc; 
			//设置是否调用的是.Net开发的Web Service 
			envelope.dotNet = true; 
			envelope.setOutputSoapObject(rpc); 
			
			HttpTransportSE ht = new HttpTransportSE(URL); 
			ht.debug = true; 
			ht.call(SPEND_ACTION, envelope); 
			
			String result = envelope.getResponse().toString();
			JSONObject jsonObject;
				jsonObject = new JSONObject(result);
				String code = jsonObject.getString("code");
				String data = jsonObject.getString("data");
				String msg = jsonObject.getString("msg");
				Log.e("上传花费信息返回结果",""+envelope.getResponse().toString());
				boolean isSuccess = (msg.equals("success")) & (code.equals("1"));
				// Spending needs a non-empty data string in addition to msg success and code 1;
				// for example code 1, msg success and an empty data gives FAILURE and the local
				// table is not updated.
				if(data.length()>0&isSuccess){
					sdb = new spendData(SynchronousService.this);
					if(sdb.updata()){
						Log.e("上传花费成功","成功");
					upSpendOver = SUCCESS;
					}else{
						upSpendOver = FAILURE;
					}
				}else{
					upSpendOver = FAILURE;
				}
			} catch (Exception e) {
				// Any exception from the call or the reply parsing is reported as NETERROR; unlike
				// the other two threads, nothing is printed.
				upSpendOver = NETERROR;
			}finally{
				if(sdb!=null){
					sdb.close();
				}
			}
		}
		/**
		 * Translates a localized spend type by position in two parallel arrays; an unmatched type
		 * becomes an empty string rather than the first English entry.
		 */
		private String type2en(String type){
			String typearray[] = getResources().getStringArray(R.array.spendtype);
			String eNtypearray[] = getResources().getStringArray(R.array.spendtypeEN);
			for(int i=0;i<typearray.length;i++){
				if(type.equals(typearray[i])){
					return eNtypearray[i];
				}
			}
			return "";
		}
		/**
		 * Collects one JSON object per row of spdb.selectShow, mapping COST to price, PRICE to
		 * gas_price, REFULT to volume and OTHER to desp; a failure part-way leaves the rows
		 * already added in the returned array.
		 */
		private JSONArray getspendjson(){
			JSONArray jsonArray = new JSONArray();
			spendData spdb = null;
			Cursor spendCursor = null;
			try {
				spdb = new spendData(SynchronousService.this);
				spendCursor = spdb.selectShow();
				spendCursor.moveToFirst();
				while(!spendCursor.isAfterLast()){
					  int synid_int = spendCursor.getColumnIndex("RECORDid");
					  String synid = spendCursor.getString(synid_int);
					  int syncarid_int = spendCursor.getColumnIndex("_id");
					  String syncarid = spendCursor.getString(syncarid_int);
					  int type_int = spendCursor.getColumnIndex("TYPE");
					  String type = spendCursor.getString(type_int);
					  type = type2en(type);
					  int price_int = spendCursor.getColumnIndex("COST");
					  String price = spendCursor.getString(price_int);
					  int gas_price_int = spendCursor.getColumnIndex("PRICE");
					  String gas_price = spendCursor.getString(gas_price_int);
					  int volume_int = spendCursor.getColumnIndex("REFULT");
					  String volume = spendCursor.getString(volume_int);
					  int mileage_int = spendCursor.getColumnIndex("MILEAGE");
					  String mileage = spendCursor.getString(mileage_int);
					  int is_full_int = spendCursor.getColumnIndex("FULL");
					  String is_full = spendCursor.getString(is_full_int);
					  int desp_int = spendCursor.getColumnIndex("OTHER");
					  String desp = spendCursor.getString(desp_int);
					  int dt_int = spendCursor.getColumnIndex("dt");
					  String dt = spendCursor.getString(dt_int);
					  int isshow_int = spendCursor.getColumnIndex("isshow");
					  String isshow = spendCursor.getString(isshow_int);
					try {
					    JSONObject param = new JSONObject();
					    param.put("synid", synid);
					    param.put("syncarid", syncarid);
					    param.put("type", type);
					    param.put("price", price);
					    param.put("gas_price", gas_price);
					    param.put("volume", volume);
					    param.put("mileage", mileage);
					    param.put("is_full", is_full);
					    param.put("desp", desp);
					    param.put("dt",dt);
					    param.put("isshow", isshow);
					    Log.e("花费json",param.toString());
					    jsonArray.put(param);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					  spendCursor.moveToNext();
				  }
					  
				
			} catch (Exception e) {
				//读取失败时返回已收集的数据
			}finally{
				if(spdb!=null){
					spdb.close();
				}
				if(spendCursor!=null){
					spendCursor.close();
				}
			}
			return jsonArray;
		}
	}
	class UpCarData extends Thread{ 
        @SuppressWarnings("unused")
		public UpCarData(){  
        	
        } 
        //线程方法 
        public void run(){ 
           try{ 
        	   // Marked started before the car list is built so noticeThread keeps waiting during
        	   // the read.
        	   upCarOver = ISSTART;
        	   //创建Web Service访问对象实例 
        	   SoapObject rpc = new SoapObject(NAMESPACE, UPCAR_NAME);
        	   //从数据库获取车辆列表
        	   JSONArray jsonArray = getCarMessage();
        	   // getCarMessage returns null only when there are no car rows, which counts as
        	   // success with no upload; if reading fails part-way it returns the partial,
        	   // possibly empty, array, and that is still sent.
        	   if(jsonArray==null){
        		   upCarOver = SUCCESS;
        		   Log.e("null","car data");
        		   return;
        	   }
        	   //将车辆信息封装成json
        	   String json_carlist = jsonArray.toString();

        	   rpc.addProperty("json_carlist", json_carlist);
        	   rpc.addProperty("userid", userID);
        	   
        	   
        	   //创建对象实例 
        	   SoapSerializationEnvelope envelope = new  SoapSerializationEnvelope(
        			   SoapSerializationEnvelope.VER11);
        	   envelope.bodyOut = rpc; 
        	   //设置是否调用的是.Net开发的Web Service 
        	   envelope.dotNet = true; 
        	   //等价于envelope.bodyOut = rpc; 
        	   envelope.setOutputSoapObject(rpc); 

        	   HttpTransportSE ht = new HttpTransportSE(URL); 
        	   ht.debug = true; 
        	   ht.call(UPCAR_ACTION, envelope); 
        	   String result = envelope.getResponse().toString();
        	   Log.e("返回信息",""+envelope.getResponse().toString());
        	   JSONObject jsonObject = new JSONObject(result);
        	   String code = jsonObject.getString("code");
        	   String data = jsonObject.getString("data");
        	   String msg = jsonObject.getString("msg");
        	   // Same acceptance rule as the other uploads, and like spending, cars also need a
        	   // non-empty data string before the local table is updated.
        	   boolean isSuccess = (msg.equals("success")) & (code.equals("1"));
        	   if(isSuccess){
        		   if(data.length()>0){
        			   Log.e("上传车辆","成功");
        			   // Only the server reply decides SUCCESS here; whatever updata returns is
        			   // not used.
        			   cardb.updata();
        			   upCarOver = SUCCESS;
        		   }else{
        			   upCarOver = FAILURE;
        		   }
        	   }else{
        		   upCarOver = FAILURE;
        	   }
           }
           catch(Exception e){
        	   // Any exception, including a SOAP fault or a malformed reply, sets NETERROR.
        	   upCarOver = NETERROR;
        	   e.printStackTrace();
           } 
        } 
        /**
         * 从数据库中提取车辆列表，没有车辆时返回null
         */
		private JSONArray getCarMessage()
		{
			// Builds one JSON object per car, replacing the car's subclass name with the matching
			// subclass id and sign id from SubClassData.
			JSONArray jsonArray = new JSONArray();
			SubClassData subdb = null;
			Cursor subclassCursor = null;
			// carCursor is a service field that outlives this call, so the previous run's cursor
			// is closed before it is replaced.
			if(carCursor!=null){
				carCursor.close();
				carCursor = null;
			}
			try {
				subdb = new SubClassData(SynchronousService.this);

				subclassCursor = subdb.select();
				carCursor = cardb.selectShow();
				// No car rows gives null instead of an empty array, the signal UpCarData treats as
				// nothing to send; the finally block still closes the subclass cursor and helper.
				if(carCursor.getCount() <= 0)
				{
					return null;
				}
				Log.e("车辆数量", ".........."+carCursor.getCount()+"...........");
				  carCursor.moveToFirst();
				  while(!carCursor.isAfterLast()){
					  JSONObject jsonObject = new JSONObject();
					  int synid_int = carCursor.getColumnIndex("_id");
					  String synid = carCursor.getString(synid_int);
					  int title_int = carCursor.getColumnIndex("car_Name");
					  String title = carCursor.getString(title_int); 
					  int prdid_int = carCursor.getColumnIndex("PRDID");
					  String prdid = carCursor.getString(prdid_int); 
					  int prdname_int = carCursor.getColumnIndex("PRDNAME");
					  String prdname = carCursor.getString(prdname_int); 
					  int carcode_int = carCursor.getColumnIndex("carcode_1");
					  String carcode = carCursor.getString(carcode_int);
					  // The stored plate string is split after its first character: ABC123 gives
					  // carcode_1 A and carcode_2 BC123. An empty string makes substring throw,
					  // which ends the loop and returns the cars collected so far.
					  String carcode_1 = carcode.substring(0, 1);
					  String carcode_2 = carcode.substring(1);
					  int carcode_3_int = carCursor.getColumnIndex("carcode_3");
					  String carcode_3 = carCursor.getString(carcode_3_int);
					  int catesubclass_int = carCursor.getColumnIndex("catesubclass");
					  String catesubclass = carCursor.getString(catesubclass_int);
					  String signid = "";
					  // The whole subclass cursor is rewound and scanned for each car. On a
					  // SIGN_NAME match, catesubclass becomes catesubclassid and signid is taken
					  // from SIGNID; after that, later rows are compared against the id, not the
					  // name. With no match, the name is sent unchanged with an empty signid.
					  subclassCursor.moveToFirst();
					  while(!subclassCursor.isAfterLast())
					  {
						  int name_int = subclassCursor.getColumnIndex("SIGN_NAME");
						  String name = subclassCursor.getString(name_int);
						  if(name.equals(catesubclass))
						  {
							  int catesubclass_id_int = subclassCursor.getColumnIndex("catesubclassid");
							  String catesubclass_id = subclassCursor.getString(catesubclass_id_int);
							  catesubclass = catesubclass_id;
							  int signid_int = subclassCursor.getColumnIndex("SIGNID");
							  signid = subclassCursor.getString(signid_int);
						  }
						  subclassCursor.moveToNext();
					  }
					  int dt_int = carCursor.getColumnIndex("dt");
					  String dt = carCursor.getString(dt_int);
					  int issyn_int = carCursor.getColumnIndex("issyn");
					  String issyn = carCursor.getString(issyn_int);
					  int isshow_int = carCursor.getColumnIndex("isshow");
					  String isshow = carCursor.getString(isshow_int);
					  jsonObject.put("synid", synid);
					  Log.d("synid", synid);
					  jsonObject.put("title", title);
					  jsonObject.put("carcode_1", carcode_1);
					  jsonObject.put("carcode_2", carcode_2);
					  jsonObject.put("carcode_3", carcode_3);
					  jsonObject.put("catesubclass", catesubclass);
					  jsonObject.put("signid", signid);
					  jsonObject.put("dt", dt);
					  jsonObject.put("isshow", isshow);
					  jsonObject.put("prdid", prdid);
					  jsonObject.put("prdname", prdname);
					  Log.e("catesubclass",jsonObject.toString());
					  jsonArray.put(jsonObject);
					  carCursor.moveToNext();
				  }
			} catch (Exception e) {
				//读取失败时返回已收集的数据
			}
			finally
			{
				if(subclassCursor != null){
				  subclassCursor.close();
				}
				if(subdb != null)
				  subdb.close();
			}
			return jsonArray;
		}
        
    } 
	/**
	 * Sets the shared publicData.Synchronous code from the result (0 for SUCCESS, 1 for FAILURE, 6
	 * for NETERROR, unchanged for anything else), then posts a notification that opens
	 * notice_dialog when tapped.
	 */
	private void Notice(String title, String message,int success){
		if(success==SUCCESS){
			publicData.Synchronous = 0;
		}else if(success==FAILURE){
			publicData.Synchronous = 1;
		}else if(success==NETERROR){
			publicData.Synchronous = 6;
		}
			NotificationManager manager = (NotificationManager) getSystemService(android.content.Context.NOTIFICATION_SERVICE);
	        //定义Notification对象，（int icon,CharSequence tickerText,long when）         
			Notification notification=new Notification(R.drawable.notice, "提醒", System.currentTimeMillis());
			Intent intent = new Intent(this,notice_dialog.class); 
			PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, 0);
			notification.setLatestEventInfo(this, title,message, pendingIntent);
			// Assignment rather than OR, so FLAG_AUTO_CANCEL is the only flag and the notification
			// clears when tapped.
			notification.flags = Notification.FLAG_AUTO_CANCEL;
			notification.defaults = Notification.DEFAULT_SOUND;
			// Fixed id 1, so a later backup result replaces the earlier notification instead of
			// adding another.
			manager.notify(1, notification);        
	}
	//轮询三个上传线程的状态，全部结束后通知设置界面
	class noticeThread extends Thread{
		public noticeThread(){
			
		}
		public void  run(){
			// Polls until all three flags are ISOVER. Branches are tested in order: all SUCCESS,
			// then any FAILURE, then any NETERROR, so car FAILURE with spending NETERROR reports
			// failure. A single FAILURE or NETERROR reports at once, even while another upload
			// still shows ISSTART.
			while(upCarOver!=ISOVER|upSpendOver!=ISOVER|upRemindOver!=ISOVER){
				
		Log.e("notice run","...........upcarover"+upCarOver+" upsendover" +
				" "+upSpendOver+" upremindover  "+upRemindOver);
		if(upCarOver==SUCCESS&upSpendOver==SUCCESS&upRemindOver==SUCCESS){
			// Flags become ISOVER before notifying, which also makes the while test fail after
			// this pass.
			upCarOver = ISOVER;
			upSpendOver = ISOVER;
			upRemindOver = ISOVER;
			Notice("备份", "备份成功", SUCCESS);
			// The activity is found by a substring match on set, and the cast expects it to
			// implement IActivity; if none is listed, only the list size is logged.
			iActivity = (IActivity) getActivityByName("set");
			if(iActivity!=null){
			iActivity.refresh(SUCCESS, "备份成功");
			}else{
				int count = allActivity.size();
				Log.e("iactivity","null............."+count);
			}
		}else if(upCarOver==FAILURE|upSpendOver==FAILURE|upRemindOver==FAILURE){
			upCarOver = ISOVER;
			upSpendOver = ISOVER;
			upRemindOver = ISOVER;
			Notice("备份", "备份失败", FAILURE);
			iActivity = (IActivity) getActivityByName("set");
			if(iActivity!=null){
			iActivity.refresh(FAILURE, "备份失败");
			}else{
				int count = allActivity.size();
				Log.e("iactivity","null............."+count);
			}
			// Leaves at once, skipping the one-second sleep that the success branch still takes
			// before its loop test ends.
			break;
		}else if(upCarOver==NETERROR|upSpendOver==NETERROR|upRemindOver==NETERROR){
			upCarOver = ISOVER;
			upSpendOver = ISOVER;
			upRemindOver = ISOVER;
			Notice("备份", "网络异常", NETERROR);
			iActivity = (IActivity) getActivityByName("set");
			if(iActivity!=null){
			// -1 is the refresh code for a network error; the other branches pass SUCCESS and
			// FAILURE.
			iActivity.refresh(-1, "网络异常");
			}else{
				int count = allActivity.size();
				Log.e("iactivity","null............."+count);
			}
			break;
		}
		try {
			// One-second poll interval; an interrupt only prints the trace, and polling continues.
			Thread.sleep(1000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		Log.e("notice Thread", "run");
			}
		}
	}
}
