/*
 * Shows the reminders for the car currently selected in publicData: a header with the plate, the
 * highest recorded mileage and a Beijing driving-restriction line, and below it a list of
 * reminders that are due by date, by mileage, or both. The two cursors and two database helpers
 * are shared fields; they are opened in init and the refresh methods, and released in onDestroy.
 * The header and list are rebuilt on every restart, resume and pause, so changes made in the add,
 * edit or add-car screens show up on return. Tapping a row opens the editor with that row's
 * columns. A long-press offers deletion. List positions are turned back into database rows by
 * running the same selectShow query again and moving to that position, so the list order must
 * match the query order.
 */
package com.meldebex.android.secretary;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnCreateContextMenuListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.AdapterContextMenuInfo;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.meldebex.android.secretary.data.DecompositionDatetime;
import com.meldebex.android.secretary.data.RemindData;
import com.meldebex.android.secretary.data.carName;
import com.meldebex.android.secretary.data.publicData;
import com.meldebex.android.secretary.data.spendData;
import com.meldebex.android.secretary.service.Limit;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class remind extends Activity implements OnClickListener,OnItemClickListener,OnCreateContextMenuListener {

	/**
	 * Holds the current car's row for showmessage; replaced on each header refresh and closed in
	 * onDestroy.
	 */
	Cursor cursor;
	/**
	 * Reopened by listadddata, onItemClick and deleteRemind; each one closes the previous cursor
	 * before querying again.
	 */
	Cursor remindCursor;
	/** 车牌 */
	TextView plateTextView;
	/** 里程 */
	TextView mileageTextView;
	/** 增加 **/
	Button addButton;
	/** 车牌限行提醒 **/
	TextView limitTextView;
	/** 提醒列表 **/
	ListView remindListView;
	/**
	 * Created in init and closed in onDestroy; showmessage and listadddata use them, so they must
	 * exist before those run.
	 */
	carName cardb;
	RemindData rdb;
	
	@Override
	protected void onDestroy() {
		// Cursors are released before their database helpers, and each field is nulled so repeated
		// checks treat it as already closed.
		if(cursor!=null){
			cursor.close();
			cursor=null;
		}
		if(remindCursor!=null){
			remindCursor.close();
			remindCursor=null;
		}
		if(cardb!=null){
			cardb.close();
			cardb=null;
		}
		if(rdb!=null){
			rdb.close();
			rdb=null;
		}
		super.onDestroy();
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because Android rejects window feature requests once
		// content has been added.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.remind);
		init();
	}

	/**
	 * Views are bound first because showmessage and listadddata write into them; the mileage task
	 * fills its text later on the UI thread, after init has returned.
	 */
	private void init() {
		addButton=(Button) findViewById(R.id.remind_add_button);
		addButton.setOnClickListener(this);
		plateTextView=(TextView) findViewById(R.id.remind_plate_textView);
		mileageTextView=(TextView) findViewById(R.id.remind_mileage_textView);
		limitTextView=(TextView) findViewById(R.id.remind_limit_textview);
		remindListView=(ListView) findViewById(R.id.remind_listView);
		remindListView.setOnCreateContextMenuListener(this);
		cardb=new carName(remind.this);
		rdb=new RemindData(remind.this);
		showmessage();
		new mileage().execute("");
		listadddata();
		remindAddCar();
	}
	/**没车提醒增加车辆**/
	private void remindAddCar(){
		// With no shown car, a dialog that cannot be dismissed opens AddCar; this activity stays
		// underneath and refreshes when the user comes back.
		if(!havecar()){

			new AlertDialog.Builder(this)
		.setMessage("请先设置当前车辆？")
		.setTitle("提示")
		.setCancelable(false)
		.setPositiveButton("确定",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						startActivity(new Intent(remind.this,AddCar.class));
					}
				}).show();
		}
	}
	/**
	 * Uses its own carName helper and cursor, so the shared fields are untouched; the row count is
	 * read before closing, e.g. 0 rows gives false.
	 */
	private boolean havecar(){
		int havecar;
		carName havecardb;
		Cursor cursor;
		havecardb=new carName(remind.this);
		cursor=havecardb.selectShow();
		havecar=cursor.getCount();
		try{
			if(cursor!=null){
				cursor.close();
			}
			if(havecardb!=null){
				havecardb.close();
			}
		}catch(Exception e){}
		if(havecar>0){
			return true;
		}
		return false;
	}
	@Override
	protected void onRestart() {
		// Onrestart is followed by onResume, so the list is rebuilt twice on return; both keep
		// header and list in step with edits made elsewhere.
		showmessage();
		listadddata();
		Log.e("remind","onRestart");
		super.onRestart();
	}
	@Override
	protected void onResume() {
		showmessage();
		listadddata();
		Log.e("remind","onResume");
		super.onResume();
		// Paired with StatService.onPause in onPause so each visit is recorded as a start/stop
		// pair.
		StatService.onResume(this);
	}
	@Override
	protected void onPause() {
		showmessage();
		listadddata();
		Log.e("remind","onPause");
		super.onPause();
		StatService.onPause(this);
	}
	/** 显示头部 **/
	private void showmessage() {
		// 当前选择车辆信息格式化显示，及限号规定
		publicData pd;
		// Any exception, such as an empty result where getString has no row to read, is only
		// printed and leaves the header as it was.
		try {
			pd=new publicData();
			String plateId=pd.getCurrentcarId(remind.this);
			if(cursor!=null){
				cursor.close();
				cursor=null;
			}
			cursor = cardb.selectforId(plateId);
			cursor.moveToFirst();
			// 是否删除判断
			int show_int=cursor.getColumnIndex("isshow");
			String show=cursor.getString(show_int);
			// An isshow value of "0" marks the car as deleted: only a toast appears, and plate and
			// restriction text keep their previous values.
			if(show.equals("0")){
				Toast.makeText(remind.this, "当前车辆已被删除！", Toast.LENGTH_LONG).show();
			}else{
				// 车牌显示
				int carcode_1_int = cursor
						.getColumnIndex("carcode_1");
				String carcode_1 = cursor.getString(carcode_1_int);
				int carcode_2_int = cursor
						.getColumnIndex("carcode_2");
				String carcode_2 = cursor.getString(carcode_2_int);
				int carcode_3_int = cursor
						.getColumnIndex("carcode_3");
				String carcode_3 = cursor.getString(carcode_3_int);
				// The plate is the three parts joined, e.g. "京", "A" and "12345" give "京A12345".
				plateTextView.setText(carcode_1 + carcode_2 + carcode_3);

				/** 北京车牌号显示限制信息 */
				try{
					// Only plates whose first part contains 京 get the restriction line, built from
					// the two static numbers in Limit; any failure blanks it.
					if (carcode_1.indexOf("京") >= 0){
						limitTextView.setText("今日尾号 "
								+ Limit.LimitNumber1 + " 和 "
								+ Limit.LimitNumber2 + "限行");
					}else{
						limitTextView.setText("");
					}
				}catch(Exception e){
					limitTextView.setText("");
				}
				cursor.close();
				cursor=null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	@Override
	public void onClick(View v) {
		if(v.getId()==R.id.remind_add_button){
			// 增加提醒
			Intent intent=new Intent(remind.this,addRemind.class);
			startActivity(intent);
		}
	}

	/**
	 * Builds a fresh adapter on each call; the four keys map in order onto the title, time,
	 * next-time and image views of each remind_list row.
	 */
	private void listadddata(){
		if(remindCursor!=null){
			remindCursor.close();
			remindCursor=null;
		}
		remindCursor=rdb.selectShow(new publicData().getCurrentcarId(remind.this));
		SimpleAdapter sadapter=new SimpleAdapter(
				remind.this, // 上下文环境
				getData(remindCursor), // 需要绑定的数据
				R.layout.remind_list, // 每一行的布局
				// 动态数组中的数据项key对应到定义的布局的view中
				new String[] { "title", "time" ,"nexttime","img"},
				new int[] { R.id.remind_list_title,R.id.remind_list_remindtime,R.id.remind_list_nexttime,R.id.remind_list_imageView});
		remindListView.setAdapter(sadapter);
		remindListView.setOnItemClickListener(remind.this);
	}
	/**
	 * Each reminder row becomes one map. The wording depends on whether a starting mileage above 0
	 * and a starting time longer than one character are set; a row with neither gets empty texts
	 * and no image.
	 */
	private List<Map<String, Object>> getData(Cursor c) {

		int i = 0;
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();

		Map<String, Object> map = new HashMap<String, Object>();// 明细信息

		// Worked out once per list build and compared with each row's next mileage below.
		double maxmileage=getMaxMileage();
		double next_mileage_double;
		publicData pd=new publicData();
		String today=pd.getSystemdate();
		c.moveToFirst();

		while (!c.isAfterLast()) {
			map = new HashMap<String, Object>();
			int subject_int=c.getColumnIndex("SUBJECT");
			String subject=c.getString(subject_int);
			int nexttime_int=c.getColumnIndex("REMINDNEXTTIME");
			String nexttime=c.getString(nexttime_int);
			int init_time_int=c.getColumnIndex("REMINDINITTIME");
			String init_time=c.getString(init_time_int);
			int interval_time_int=c.getColumnIndex("INTERVALTIME");
			String interval_time=c.getString(interval_time_int);
			int init_mileage_int=c.getColumnIndex("REMINDINITMILEAGE");
			String init_mileage=c.getString(init_mileage_int);
			double init_mileage_double=string2double(init_mileage);
			int next_mileage_int=c.getColumnIndex("REMINDNEXTMILEAGE");
			String next_mileage=c.getString(next_mileage_int);
			next_mileage_double=string2double(next_mileage);
			int interval_mileage_int=c.getColumnIndex("INTERVAL_MILEAGE");
			String interval_mileage=c.getString(interval_mileage_int);
			map.put("title",subject);
			
			String time="";
			String next_Time="";
			// Due checks compare date-time strings lexicographically, so nexttime must use the
			// same fixed-width layout as this current date and time.
			String systemdatetime=new publicData().getSystemdate()+" "+new publicData().getSystemtime();
			// An interval equal to the first remindRepeat entry selects the branch that shows
			// init_time itself instead of the interval label.
			String [] repeatArray=getResources().getStringArray(R.array.remindRepeat);
			// Set when the time is due, so that a mileage not yet reached does not replace the
			// notice image with the blank one.
			boolean havenoitic=false;
			// Both time and mileage are set. Example: max mileage 12000 and next mileage 10000 add
			// "里程已到" with the notice image; with next mileage 15000, "或里程：15000KM" is added after
			// the time text.
			if((string2double(init_mileage)>0)&(init_time.length()>1)){
				//初始里程大于0 设置时间
					if(repeatArray[0].equals(interval_time)){
						time=init_time+"提醒或 每"+interval_mileage+"KM提醒";
						if((nexttime.compareTo(systemdatetime)<=0)&!(nexttime.equals(" "))){
							next_Time="时间已到  ";
							map.put("img",R.drawable.notice);
							havenoitic=true;
						}else if(!nexttime.equals(publicData.MaxTime)){
							next_Time="下次提醒 :"+nexttime;
							map.put("img",R.drawable.kongbai);
						}
						//里程显示
						if(maxmileage>next_mileage_double){
							next_Time=next_Time+"里程已到";
							map.put("img",R.drawable.notice);
						}else{
							// Non-empty text means a time part came first, so the mileage is
							// joined with "或"; otherwise it stands alone.
							if(next_Time.length()>0){
								next_Time=next_Time+"或里程："+next_mileage+"KM";
							}else{
								next_Time=next_Time+"下次提醒: "+next_mileage+"KM";
							}
							if(!havenoitic){
								map.put("img",R.drawable.kongbai);
							}
						}
					}else{
						time=interval_time+"提醒或 每"+interval_mileage+"KM提醒";
						if((nexttime.compareTo(systemdatetime)<=0)&!(nexttime.equals(" "))){
							next_Time="时间已到  ";
							havenoitic=true;
							map.put("img",R.drawable.notice);
						}else{
							next_Time="下次提醒  :"+nexttime;
							map.put("img",R.drawable.kongbai);
						}
						//里程显示
						if(maxmileage>next_mileage_double){
							next_Time=next_Time+"里程已到";
							map.put("img",R.drawable.notice);
						}else{
							if(next_Time.length()>0){
								next_Time=next_Time+"或里程："+next_mileage+"KM";
							}else{
								next_Time=next_Time+"下次提醒："+next_mileage+"KM";
							}
							if(!havenoitic){
								map.put("img",R.drawable.kongbai);
							}
						}					
					}
			}else if((string2double(init_mileage)>0)&!(init_time.length()>1)){
				time="每"+interval_mileage+"公里提醒";
				if(maxmileage>next_mileage_double){
					next_Time=next_Time+"里程已到";
					map.put("img",R.drawable.notice);
				}else{
					next_Time=next_Time+"下次提醒："+next_mileage+"KM";
					map.put("img",R.drawable.kongbai);
				}
			}else if(!(string2double(init_mileage)>0)&(init_time.length()>1)){
					if(repeatArray[0].equals(interval_time)){
						time=init_time+"提醒";
						if((nexttime.compareTo(systemdatetime)<=0)&!(nexttime.equals(" "))){
							next_Time="时间已到  ";
							map.put("img",R.drawable.notice);
						}else{
							if(nexttime.equals(publicData.MaxTime)){
								next_Time="已处理过";
								map.put("img",R.drawable.kongbai);							
							}else{
								next_Time="下次提醒  :"+nexttime;
								map.put("img",R.drawable.kongbai);
							}
						}
					}else{
						time=interval_time+"提醒";
						if((nexttime.compareTo(systemdatetime)<=0)){
							next_Time="时间已到  ";
							map.put("img",R.drawable.notice);
						}else{
							next_Time="下次提醒  :"+nexttime;
							map.put("img",R.drawable.kongbai);
						}				
					}
			}
			map.put("time", time);
			map.put("nexttime", next_Time);
			
			
			
			list.add(map);
			i++;
			c.moveToNext();
		}
		return list;
	}

	/**
	 * Null or unparsable text gives 0.0, e.g. "" → 0.0 and "1500" → 1500.0, so an empty starting
	 * mileage counts as not set.
	 */
	private double string2double(String string) {
		double d = 0.0;
		try {
			d = Double.parseDouble(string);
		} catch (Exception e) {
		}
		return d;
	}
	/**
	 * A fresh cursor sits before the first row, so move(arg2+1) lands on list position arg2, e.g.
	 * tapping position 0 moves 1 to the first row. A false return means no such row, and a toast
	 * is shown.
	 */
	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		// 点击进入修改
		if(remindCursor!=null){
			remindCursor.close();
			remindCursor=null;
		}
		remindCursor=rdb.selectShow(new publicData().getCurrentcarId(remind.this));
		//取得id
		if(remindCursor.move(arg2+1)){
			int car_id_int=remindCursor.getColumnIndex("_id");
			String car_id=remindCursor.getString(car_id_int);
			int remind_id_int=remindCursor.getColumnIndex("REMINDID");
			String remind_id=remindCursor.getString(remind_id_int);
			int subject_int=remindCursor.getColumnIndex("SUBJECT");
			String subject=remindCursor.getString(subject_int);
			int init_time_int=remindCursor.getColumnIndex("REMINDINITTIME");
			String init_time=remindCursor.getString(init_time_int);
			int next_time_int=remindCursor.getColumnIndex("REMINDNEXTTIME");
			String next_time=remindCursor.getString(next_time_int);
			int interval_time_int=remindCursor.getColumnIndex("INTERVALTIME");
			String interval_time=remindCursor.getString(interval_time_int);
			int init_mileage_int=remindCursor.getColumnIndex("REMINDINITMILEAGE");
			String init_mileage=remindCursor.getString(init_mileage_int);
			int next_mileage_int=remindCursor.getColumnIndex("REMINDNEXTMILEAGE");
			String next_mileage=remindCursor.getString(next_mileage_int);
			int interval_mileage_int=remindCursor.getColumnIndex("INTERVAL_MILEAGE");
			String interval_mileage=remindCursor.getString(interval_mileage_int);
			// Every value is passed as a string extra, so the editor needs no cursor of its own.
			Intent intent=new Intent(remind.this, editRemind.class);
			intent.putExtra("car_id", car_id);
			intent.putExtra("remind_id", remind_id);
			intent.putExtra("subject", subject);
			intent.putExtra("init_time", init_time);
			intent.putExtra("next_time", next_time);
			intent.putExtra("interval_time", interval_time);
			intent.putExtra("init_mileage", init_mileage);
			intent.putExtra("next_mileage", next_mileage);
			intent.putExtra("interval_mileage", interval_mileage);
			startActivity(intent);
		}else{
			Toast.makeText(remind.this, "提醒选择错误", Toast.LENGTH_LONG).show();
		}
	}
	/**
	 * Works out the same maximum mileage off the UI thread for the header. It uses its own
	 * cursor, so showmessage on the UI thread cannot close it. On failure the header shows an
	 * empty mileage.
	 */
	private class mileage extends AsyncTask<String, Object, String>{
		/**
		 * Keeps the largest MILEAGE among the car's spend records and skips empty strings; any
		 * parse or query failure returns "".
		 */
		protected String doInBackground(String... params) {
		String mileage="";
		Cursor cursor=null;
		spendData spdb=null;
		try{
			if(cursor!=null){
				cursor.close();
				cursor=null;
			}
			spdb=new spendData(remind.this);
			cursor=spdb.selectForId(new publicData().getCurrentcarId(remind.this));
			double mileage_single;
			double mileage_totla=0;
			cursor.moveToFirst();
			while(!cursor.isAfterLast()){
				int mileage_int=cursor.getColumnIndex("MILEAGE");
				String mileage1=cursor.getString(mileage_int);
				if(mileage1.length()>0){
					mileage_single=Double.parseDouble(mileage1);
					if(mileage_single>mileage_totla){
						mileage_totla=mileage_single;
					}
				}
				cursor.moveToNext();
			}
			// E.g. records "8000", "" and "12000.5" give "12000.5"; with no records the result is
			// "0.0".
			mileage=""+mileage_totla;
			spdb.close();
			cursor.close();
			cursor=null;
		}catch(Exception e){
			e.printStackTrace();
			if(cursor!=null){cursor.close();}
			if(spdb!=null){spdb.close();}
			return mileage="";
		}
		return mileage;

		}
		/**
		 * Runs on the UI thread, so it may touch mileageTextView; the text starts with the string
		 * from gettodayNetTime.
		 */
		protected void onPostExecute(String result) {
			try {
				mileageTextView.setText(new publicData().gettodayNetTime() + " 里程 "
						+ result + "KM");
			} catch (Exception e) {
				e.printStackTrace();
			}
			super.onPostExecute(result);
		}
	}
	/**
	 * List position of the long-pressed item, saved in onCreateContextMenu and read by
	 * deleteRemind once the menu item is chosen.
	 */
	private int selectItem;
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenuInfo menuInfo) {
		// The cast holds because this listener is registered only on remindListView, whose context
		// menus carry adapter info.
		AdapterContextMenuInfo info=(AdapterContextMenuInfo) menuInfo;
		selectItem=info.position;
		String [] remind_menu=getResources().getStringArray(R.array.remind_longpress_menu);
		// A single item with id 0, which onContextItemSelected sends to deleteRemind.
		menu.add(0, 0, 0, "删除提醒");
		super.onCreateContextMenu(menu, v, menuInfo);
	}
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case 0:
			deleteRemind();
			break;
		default:
			break;
		}
		return super.onContextItemSelected(item);
	}

	
	private void handleRemind(){
		if(remindCursor!=null){
			remindCursor.close();
			remindCursor=null;
		}
		try{
			remindCursor=rdb.selectShow(new publicData().getCurrentcarId(remind.this));
			publicData pd=new publicData();
			if(remindCursor.getCount()>=selectItem){
				//从下标0开始
				remindCursor.move(selectItem+1);
				int id_int=remindCursor.getColumnIndex("REMINDID");
				String id=remindCursor.getString(id_int);
				int remind_next_time_int=remindCursor.getColumnIndex("REMINDNEXTTIME");
				String remind_next_time=remindCursor.getString(remind_next_time_int);
				String systemdatetime=pd.getSystemdate()+" "+pd.getSystemtime();
				int remind_time_interval_int=remindCursor.getColumnIndex("INTERVALTIME");
				String remind_time_interval=remindCursor.getString(remind_time_interval_int);
				int remind_init_mileage_int=remindCursor.getColumnIndex("REMINDINITMILEAGE");
				String remind_init_mileage_String=remindCursor.getString(remind_init_mileage_int);
				double next_mileage,interval_mileage;
				double init_mileage=string2double(remind_init_mileage_String);
				int remind_next_mileage_int=remindCursor.getColumnIndex("REMINDNEXTMILEAGE");
				String remind_next_mileage=remindCursor.getString(remind_next_mileage_int);
				next_mileage=string2double(remind_next_mileage);
				int remind_interval_mileage_int=remindCursor.getColumnIndex("INTERVAL_MILEAGE");
				String remind_interval_mileage=remindCursor.getString(remind_interval_mileage_int);
				interval_mileage=string2double(remind_interval_mileage);
				double maxmileage=getMaxMileage();
				while(remind_next_time.compareTo(systemdatetime)<=0){
					remind_next_time=addIntervaltime(remind_next_time,remind_time_interval);
				}				
				rdb.updateNextTime(id, remind_next_time);
				if(interval_mileage>0){
					while(next_mileage<=maxmileage){   
						next_mileage=next_mileage+interval_mileage;
					}
					rdb.updateNextMileage(id, ""+next_mileage);
				}
				listadddata();
			}
			}catch(Exception e){
				e.printStackTrace();
			}	
	}
	private String addIntervaltime(String nexttime,String interval){

		String time=nexttime;
		String []intervalArrya=getResources().getStringArray(R.array.remindRepeat);
		DecompositionDatetime dd=new DecompositionDatetime(nexttime);
		for(int i=0;i<intervalArrya.length;i++){
			if(interval.equals(intervalArrya[i])){
				switch (i) {
				case 0:
					time=dd.addday(nexttime,1);
					break;
				case 1:
					time=dd.addday(nexttime,7);
					break;

				case 2:
					time=dd.addmonth(nexttime,1);
					
					break;

				case 3:
					time=dd.addmonth(nexttime,3);
					
					break;

				case 4:
					time=dd.addmonth(nexttime,6);
					
					break;

				case 5:
					time=dd.addyear(nexttime,1);
					
					break;

				default:
					break;
				}
			}
		}

		return time;
	}
	/**
	 * Re-queries and moves selectItem+1 steps from before the first row to reach the long-pressed
	 * row. It then deletes by REMINDID and rebuilds the list; exceptions are only printed.
	 */
	private void deleteRemind(){
		if(remindCursor!=null){
			remindCursor.close();
			remindCursor=null;
		}
		try{
			remindCursor=rdb.selectShow(new publicData().getCurrentcarId(remind.this));
			if(remindCursor.getCount()>=selectItem){
				//从下标0开始
				remindCursor.move(selectItem+1);
				int id_int=remindCursor.getColumnIndex("REMINDID");
				String id=remindCursor.getString(id_int);
				rdb.delete(id);
				listadddata();
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	/**
	 * Same scan as the mileage task but run synchronously. If a value fails to parse, the largest
	 * value found so far is returned, e.g. "9000" then "abc" gives 9000. The finally block closes
	 * the helper and cursor on every path.
	 */
	private double getMaxMileage(){
		double mileage_totla=0;
		spendData sdb=new spendData(remind.this);
		Cursor spendCursor=null;
		try{
	    spendCursor=sdb.selectForId(new publicData().getCurrentcarId(remind.this));
		spendCursor.moveToFirst();
		while(!spendCursor.isAfterLast()){

			int mileage_int=spendCursor.getColumnIndex("MILEAGE");
			String mileage_single=spendCursor.getString(mileage_int);
			if(mileage_single.length()>0){
				double mileage_single_double=Double.parseDouble(mileage_single);
				if(mileage_single_double>mileage_totla){
					mileage_totla=mileage_single_double;
				}
			}
			spendCursor.moveToNext();
		}
		
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			sdb.close();
			if(spendCursor!=null){
				spendCursor.close();
			}
		}
		return mileage_totla;
		
	}
}
