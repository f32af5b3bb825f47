/*
 * A settings screen where the signed-in user can back up local records to the server, restore them
 * from it, sign out, or open feedback. The backup and restore buttons store a pending action in
 * the static UPDOWN field. When no user is signed in, they bring the login screen forward instead,
 * and onRestart resumes the pending action once a user exists. Confirming either dialog starts the
 * synning ping task, adds this activity to that service's allActivity list, shows the progress
 * dialog and starts the service. refresh later dismisses the dialog and shows a toast.
 */
package com.meldebex.android.secretary;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.meldebex.android.secretary.Interface.IActivity;
import com.meldebex.android.secretary.data.publicData;
import com.meldebex.android.secretary.service.BindDown;
import com.meldebex.android.secretary.service.SynchronousService;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One instance handles both list-row clicks and button clicks, and also receives refresh calls
 * through IActivity.
 */
public class set extends Activity implements AdapterView.OnItemClickListener,View.OnClickListener ,IActivity{
	ListView listView;
	Button downButton,upButton,quitButton,feedbackButton;
	RelativeLayout userRelativeLayout;
	LinearLayout setlistLinearLayout,settextLinearLayout;
	TextView currentUserTextView;
	private Intent loginIntent;
	/**
	 * Pending action: 0 is none, 1 is restore (download), 2 is backup (upload). It is static so
	 * the value outlives a trip to the login screen and can be read in onRestart.
	 */
	public static int UPDOWN=0;
	/**
	 * Created in init, shown when a dialog is confirmed and dismissed in refresh, so it must exist
	 * before either dialog can be confirmed.
	 */
	ProgressDialog pd;
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android requires requestWindowFeature before setContentView, otherwise it throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE); // 隐藏标题
		setContentView(R.layout.set);
		init();
	}
	
	/**
	 * 初始化
	 */
	private void init(){
		listView = (ListView) findViewById(R.id.set_listView);
		// Each row map's "set" key is bound to set_list_textView, so getData must use that same
		// key.
		SimpleAdapter sadapter = new SimpleAdapter(this, getData(),
				R.layout.set_list,
				new String[] { "set" }, new int[] { R.id.set_list_textView });
		listView.setAdapter(sadapter);
		listView.setOnItemClickListener(this);
		currentUserTextView=(TextView)findViewById(R.id.set_currentuser_textView);
		userRelativeLayout=(RelativeLayout) findViewById(R.id.set_username_relativeLayout);
		// Runs only after the label and user block have been looked up, because it writes to both.
		addCurrentUser();
		upButton=(Button) findViewById(R.id.set_up_button);
		downButton=(Button) findViewById(R.id.set_down_button);
		quitButton=(Button) findViewById(R.id.set_quit_button);
		feedbackButton=(Button)findViewById(R.id.set_feedback_button);
		upButton.setOnClickListener(this);
		downButton.setOnClickListener(this);
		quitButton.setOnClickListener(this);
		feedbackButton.setOnClickListener(this);
		// The intent is reused; REORDER_TO_FRONT brings an existing login activity forward instead
		// of stacking a new one.
		loginIntent = new Intent(this, login.class);
		setlistLinearLayout=((LinearLayout) findViewById(R.id.set_setlist_linearLayout));
		setlistLinearLayout.setVisibility(View.GONE);
		settextLinearLayout=((LinearLayout) findViewById(R.id.set_settext_linearLayout));
		settextLinearLayout.setVisibility(View.GONE);
		 pd = new ProgressDialog(this);
	}
	@Override
	protected void onRestart() {
		Log.e("set","onRestart "+UPDOWN);
		// Runs when returning from another activity such as login. The pending action fires only
		// if a user now exists; otherwise UPDOWN stays set for the next return.
		if(haveCurrentUser()){
			if(UPDOWN==1){
				downdata();
			}else if(UPDOWN==2){
				updata();
			}
		}
		// Sign-in or sign-out may have happened elsewhere, so the label is rebuilt on every
		// return.
		addCurrentUser();
		super.onRestart();
	}
	@Override
	protected void onPause() {
		Log.e("set","onPause "+UPDOWN);
		super.onPause();
	}
	/**
	 * 在设置中间放置当当前登录用户,判断是否有登录用户了
	 */
	private void addCurrentUser(){
		if(haveCurrentUser()){  //判断是否有登录用户
			String current=this.getResources().getString(R.string.CurrentUser);
			publicData publicData=new publicData();
			// The label is the CurrentUser string followed by the stored user name.
			current+=  publicData.getMeldebexUserName(this);
			currentUserTextView.setText(current);
			if(userRelativeLayout.getVisibility()!=View.VISIBLE)
			userRelativeLayout.setVisibility(View.VISIBLE);
		}else{
			// With nobody signed in, only the prefix is kept and the whole user block is hidden.
			currentUserTextView.setText(R.string.CurrentUser);
			userRelativeLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * 获取数据源集合
	 */
	private List<Map<String, Object>> getData() {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		// One list row per entry of R.array.set, in array order.
		String setlist[] = getResources().getStringArray(
				R.array.set);
		for (int i = 0; i < setlist.length; i++) {
			Map<String, Object> map = new HashMap<String, Object>();
			map = new HashMap<String, Object>();
			map.put("set", setlist[i]);
			list.add(map);
		}
		return list;
	}
	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		switch (arg2) {
		case 0:
			break;
		case 1:
			break;
		}
	}

	public void onClick(View v) {
		if (v.getId() == R.id.set_down_button) {  //下载备份
			// Set before the login check, so a login detour can still end in the restore prompt
			// through onRestart.
			UPDOWN=1;
			if(haveCurrentUser()){  //判断是否有登录用户
				downdata();
			}else{
				loginIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				startActivity(loginIntent);
			}
			

		} else if (v.getId() == R.id.set_up_button) { //本地备份
			UPDOWN=2;
			if(haveCurrentUser()){  //判断是否有登录用户
				updata();
			}else{
				loginIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				startActivity(loginIntent);
			}
			
		} else if (v.getId() == R.id.set_quit_button) { //退出当前账户
			// Signing out is ignored when no one is signed in.
			if(haveCurrentUser()){  //判断是否有登录用户
				quitUserdialog();
			}
		}else if(v.getId()==feedbackButton.getId()){   //意见反馈 
			Intent intent=new Intent(this,feedback.class);
			startActivity(intent);
		}
	}

	/**
	 * 本地备份 进行问是否需要备份
	 */
	private void updata() {
		// Cleared on entry, so dismissing the dialog with Back, which runs neither button, still
		// leaves no pending action for the next onRestart.
		UPDOWN=0;
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("网络上的记录将被手机中的记录覆盖，操作无法撤销。确定要备份记录？")
				.setTitle("提示");
		
		builder.setPositiveButton("确定",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface d, int id) {
						//添加访问链接，通知下载链接
						new synning().execute("");
						SynchronousService.allActivity.add(set.this);
						pd.setMessage("正在备份数据");
						pd.show();
						startService(new Intent(set.this,SynchronousService.class));
						UPDOWN=0;
					}
				});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface d, int id) {
				UPDOWN=0;
			}
		});

		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * 下载备份 进行问是否需要还原
	 */
	private void downdata() {
		// Same reset as in updata, so the restore prompt is not reopened on a later return.
		UPDOWN=0;
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("手机中的记录将被网络上下载的记录覆盖，操作无法撤消。确定要还原记录？")
				.setTitle("提示");
		
		builder.setPositiveButton("确定",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface d, int id) {
						//添加访问链接，通知下载链接
						new synning().execute("");
						BindDown.allActivity.add(set.this);
						pd.setMessage("正在还原数据");
						pd.show();
						startService(new Intent(set.this,BindDown.class));
						UPDOWN=0;
					}
				});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface d, int id) {
				UPDOWN=0;
			}
		});

		AlertDialog alert = builder.create();
		alert.show();
	}
	/**
	 * 注销用户对话框
	 */
	private void quitUserdialog(){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("注销后将无法在服务器上备份数据。确定要注销？")
				.setTitle("提示");
		
		builder.setPositiveButton("注销",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface d, int id) {
						publicData pd=new publicData();
						// Password, name and id are set to empty strings. haveCurrentUser then
						// returns false, so addCurrentUser hides the user block.
						pd.setMeldebexPassword(set.this, "");
						pd.setMeldebexUserName(set.this, "");
						pd.setMeldebexUserId(set.this, "");
						addCurrentUser();
					}
				});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface d, int id) {
				
			}
		});

		AlertDialog alert = builder.create();
		alert.show();
	}
	/**
	 * 判断是否登录用户了
	 * @return 有登录用户为true;否则为false
	 */
	private boolean haveCurrentUser(){
		publicData publicData=new publicData();
		String username=publicData.getMeldebexUserName(this);
		String userid=publicData.getMeldebexUserID(this);
		// True only if both name and id are non-null and non-empty. For example, name "a" with id
		// "" gives false.
		return (username!=null)&&(userid!=null)&&(username.equals("")?false:true)&&(userid.equals("")?false:true);
	}
	@Override
	public void IActivityinit() {
		
		
	}
	@Override    //刷新界面
	public void refresh(Object... params) {
		// Uses only params[1] as the toast text, so callers must pass at least two values;
		// params[0] is ignored.
		final String message=params[1].toString();
		// refresh may be called off the UI thread, so dismissing the dialog and showing the toast
		// are posted to the main looper.
		Handler mHandler = new Handler(Looper.getMainLooper());
		mHandler.post(new Runnable() {
			@Override
			public void run() {		
				pd.dismiss();
				Toast.makeText(set.this, message, Toast.LENGTH_LONG).show();
			
			}
		});
	}
	/**
	 * 访问服务器的同步通知链接
	 * @see AsyncTask
	 */
	private class synning extends AsyncTask<String, Object, String> {

		/**
		 * Builds a GET URL with cf from getFromDown and id from getIMEI, opens it and closes it.
		 * Failures are only logged, and the task returns "" in every case.
		 */
		protected String doInBackground(String... params) {
			try {
				HttpURLConnection conn = null;
				InputStream is = null;
				publicData pd = new publicData();
				String httpUrl = "http://mobilelog.example/secret/android/synning?cf=";
				httpUrl += pd.getFromDown() + "&id=";
				httpUrl += pd.getIMEI(set.this);
				try {
					URL myurl = new URL(httpUrl);
					conn = (HttpURLConnection) myurl.openConnection();
					conn.setDoInput(true);
					conn.connect();
					is = conn.getInputStream();
					// The stream is closed without reading it; only the request reaching the
					// server is used.
					is.close();
				} catch (Exception e) {
					Log.e("获取位置", "....................synning.......................");
					e.printStackTrace();
				}
			} catch (Exception e) {

				e.printStackTrace();
			}

			return "";
		}
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
		}
	}
}
