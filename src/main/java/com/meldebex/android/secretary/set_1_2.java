/*
 * Settings screen that shows a signed-in panel with the stored account name or a signed-out panel
 * with sign-in and registration, and routes every tap through one onClick. Backup and restore each
 * ask for confirmation, then fire a background ping, add this activity to a service's static
 * allActivity list and start that service. Weibo sign-in authorizes through the Weibo library,
 * then sinaBind reads the Weibo profile and binds it to an account with a SOAP call, possibly
 * prompting for a user name and retrying. Update checks run a SOAP call in updataThread and offer
 * a download dialog when the reply reports a newer version. The single ProgressDialog pd is shared
 * by backup, restore and the update check, and refresh, sinaBind and updataThread dismiss it.
 */
package com.meldebex.android.secretary;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.meldebex.android.secretary.Interface.IActivity;
import com.meldebex.android.secretary.data.publicData;
import com.meldebex.android.secretary.service.BindDown;
import com.meldebex.android.secretary.service.SynchronousService;
import com.weibo.net.AccessToken;
import com.weibo.net.DialogError;
import com.weibo.net.Weibo;
import com.weibo.net.WeiboDialogListener;
import com.weibo.net.WeiboException;
import com.weibo.net.WeiboParameters;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONObject;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

/**
 * 
 * @category 设置
 * 
 */
public class set_1_2 extends Activity implements View.OnClickListener,IActivity {
	LinearLayout loginLayout, nologinLayout;
	LinearLayout recommendLayout, feedbackLayout, checkUpdataLayout,
			backupLayout, reductionLayout;
	TextView accountName;// 用户名
	Button logoutButton;// 注销按钮
	Button registrationButton;// 登录窗口注册按钮
	Button signInButton;// 登录窗口登录按钮
	ProgressDialog pd;// 进度条
	ImageView sinaImageView;// 新浪登录图标
	/**
	 * SOAP namespace; each action string below is this namespace plus the method name, and both
	 * SOAP calls post to URL.
	 */
	private static final String NAMESPACE = "http://api.autoapp.example/"; // 命名空间
	private static final String URL = "https://api.autoapp.example/secretary/ws.php";
	private static final String Bind_ACTION = NAMESPACE + "userBindAccount";// bind
	private static final String Bind_NAME = "userBindAccount";
	private static final String UPDATA_ACTION = NAMESPACE + "getAppDownloadUrl";// 更新
	private static final String UPDATA_NAME = "getAppDownloadUrl";
	// 新浪微博接口
	private String key = "";
	/**
	 * The field is only set here, so every bind request sends "0" and hashes it into md5str; the
	 * userid read in sinaBind.onPostExecute is a separate local.
	 */
	private String userid = "0";
	/**
	 * weiboid and name are filled from the Weibo profile in sinaBind, and toRegistration can
	 * replace name with the user's typed choice.
	 */
	private String weiboid = "";
	private String name = "";
	/**
	 * While true, sinaBind sends an empty screen_name; toRegistration sets it false so the next
	 * bind sends name, and that bind sets it back to true.
	 */
	boolean haveRegistration = true;
	Weibo weibo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.set_1_2);

		// init must run after setContentView, because it looks up views from that layout.
		init();
	}
	@Override
	protected void onPause() {
		super.onPause();
		// StatService is paused here and resumed in onResume, so each visit to the screen is
		// counted.
		StatService.onPause(set_1_2.this);
	}
	/**
	 * Looks up every view, registers this activity as the click listener for all clickable ones so
	 * that onClick can dispatch by view id, creates the shared pd, and then picks the panel to
	 * show.
	 */
	private void init() {
		recommendLayout = (LinearLayout) findViewById(R.id.set_1_2_recommend_linearLayout);
		feedbackLayout = (LinearLayout) findViewById(R.id.set_1_2_feedback_linearLayout);
		nologinLayout = (LinearLayout) findViewById(R.id.set_1_2_nologin_linearLayout);
		loginLayout = (LinearLayout) findViewById(R.id.set_1_2_login_linearLayout);
		backupLayout = (LinearLayout) findViewById(R.id.set_1_2_backup_linearLayout);
		reductionLayout = (LinearLayout) findViewById(R.id.set_1_2_reduction_linearLayout);
		checkUpdataLayout = (LinearLayout) findViewById(R.id.set_1_2_checkUpdata_linearLayout);

		accountName = (TextView) findViewById(R.id.set_1_2_accountName_textView);
		logoutButton = (Button) findViewById(R.id.set_1_2_logout_button);
		sinaImageView = (ImageView) findViewById(R.id.set_1_2_sina_imageView);
		registrationButton = (Button) findViewById(R.id.set_1_2_registration_button);
		signInButton = (Button) findViewById(R.id.set_1_2_sign_in_button);
		pd = new ProgressDialog(set_1_2.this);
		recommendLayout.setOnClickListener(this);
		feedbackLayout.setOnClickListener(this);
		logoutButton.setOnClickListener(this);
		registrationButton.setOnClickListener(this);
		signInButton.setOnClickListener(this);
		sinaImageView.setOnClickListener(this);
		backupLayout.setOnClickListener(this);
		reductionLayout.setOnClickListener(this);
		checkUpdataLayout.setOnClickListener(this);
		// The Weibo singleton is only configured later, when the sign-in icon is tapped.
		weibo = Weibo.getInstance();
		showLogin();
	}

	@Override
	protected void onResume() {
		// Rechecks the stored account each time the screen returns to the front, so the panel
		// matches the current sign-in state.
		showLogin();
		super.onResume();
		StatService.onResume(this);
	}

	private void showLogin() {
		if (haveCurrentUser()) {
			String current = "";
			current += new publicData().getMeldebexUserName(this);
			accountName.setText(current);
			loginLayout.setVisibility(View.VISIBLE);
			nologinLayout.setVisibility(View.GONE);
		} else {
			loginLayout.setVisibility(View.GONE);
			nologinLayout.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * True only when the stored name and id are both non-null and non-empty; for example, name
	 * "abc" with id "" gives false.
	 */
	private boolean haveCurrentUser() {// 判断有没有用户
		boolean flag = true;
		publicData pd = new publicData();
		String name = pd.getMeldebexUserName(this);
		String id = pd.getMeldebexUserID(this);
		flag &= (name != null) & (id != null) & (!name.equals(""));
		flag &= !id.equals("");
		return flag;
	}

	/**
	 * Signing out writes empty strings for password, name and id, which makes haveCurrentUser
	 * false, so showLogin then switches to the signed-out panel.
	 */
	private void quitUserdialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("注销后将无法在服务器上备份数据。确定要注销？");
		builder.setTitle("提示");
		builder.setPositiveButton("注销",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						publicData pd = new publicData();
						pd.setMeldebexPassword(set_1_2.this, "");
						pd.setMeldebexUserName(set_1_2.this, "");
						pd.setMeldebexUserId(set_1_2.this, "");
						showLogin();
					}
				});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
			}
		});
		builder.create().show();
	}

	/**
	 * Compares the tapped view's id with each field's id in turn, and only the first match runs.
	 */
	public void onClick(View v) {
		int id = v.getId();
		if (id == recommendLayout.getId()) {
			startActivity(new Intent(this, recommend.class));// 推荐应用
			StatService.onEvent(this, "C006", "精品推荐");
		} else if (id == feedbackLayout.getId()) {
			startActivity(new Intent(this, feedback.class));// 反馈
		} else if (id == logoutButton.getId()) {
			quitUserdialog();// 注销
		} else if (id == registrationButton.getId()) {
			startActivity(new Intent(this, Registration.class));// 注册
		} else if (id == signInButton.getId()) {
			Intent intent = new Intent(this, login.class);// 登录
			// REORDER_TO_FRONT brings an existing login activity forward instead of stacking a new
			// one.
			intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			this.startActivity(intent);
		} else if (id == backupLayout.getId()) {
			// 备份
			if (haveCurrentUser()) {
				updata();
			} else {
				Toast.makeText(this, "请先登录或注册用户", 3000).show();
			}
		} else if (id == reductionLayout.getId()) {
			// 还原
			if (haveCurrentUser()) {
				downdata();
			} else {
				Toast.makeText(this, "请先登录或注册用户", 3000).show();
			}
		} else if (id == sinaImageView.getId()) {
			// 新浪微博登录
			weibo.setupConsumerConfig(publicData.CONSUMER_KEY, publicData.CONSUMER_SECRET);
			weibo.setRedirectUrl("http://m.autoapp.example/app/6/");
			weibo.authorize(this, new AuthDialogListener());
		} else if (id == checkUpdataLayout.getId()) {
			pd.setMessage("正在检测");
			// pd stays visible until updataThread.onPostExecute dismisses it.
			pd.show();
			new updataThread().execute("");
		}
	}

	/**
	 * Confirms before uploading, because the dialog warns that the server records will be
	 * overwritten by the phone's records.
	 */
	private void updata() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("网络上的记录将被手机中的记录覆盖，操作无法撤销。确定要备份记录？");
		builder.setTitle("提示");
		builder.setPositiveButton("确定",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// synning only pings a logging address; its result is ignored and does not
						// affect the backup.
						new synning().execute("");
						// The activity is added to the static list before startService is called,
						// so it is already in the list when the service starts.
						SynchronousService.allActivity.add(set_1_2.this);
						pd.setMessage("正在备份数据");
						pd.show();
						startService(new Intent(set_1_2.this,
								SynchronousService.class));
					}
				});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
			}
		});
		builder.create().show();
	}

	/**
	 * Same pattern as updata, but it starts BindDown, and the phone's records are the ones
	 * overwritten.
	 */
	private void downdata() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("手机中的记录将被网络上下载的记录覆盖，操作无法撤消。确定要还原记录？");
		builder.setTitle("提示");
		builder.setPositiveButton("确定",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						new synning().execute("");
						BindDown.allActivity.add(set_1_2.this);
						pd.setMessage("正在还原数据");
						pd.show();
						startService(new Intent(set_1_2.this, BindDown.class));
					}
				});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
			}
		});
		builder.create().show();

	}

	/**
	 * show user info
	 * 
	 * @throws IOException
	 * @throws MalformedURLException
	 * @throws WeiboException
	 */
	public String showUser(Context context, String userId)
			throws MalformedURLException, IOException, WeiboException {
		// Builds a users/show.json GET request with the uid and the singleton's current access
		// token. Any failure is caught and "" is returned; in sinaBind that makes new JSONObject
		// throw, doInBackground returns "exception", and the user sees the 登录失败 toast.
		String rlt = "";
		try {
			Weibo mWeibo = Weibo.getInstance();
			String url = Weibo.SERVER + "users" + "/show" + ".json";
			Log.i("Weibo", "Weibo.showUser().url " + url);
			WeiboParameters bundle = new WeiboParameters();
			bundle.add("uid", userId);
			rlt = mWeibo.request(context, url, bundle, "GET",
					mWeibo.getAccessToken());
			Log.i("Weibo", "Weibo.showUser().rlt " + rlt);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return rlt;
	}

	
	@Override
	public void IActivityinit() {
		
	}
	@Override
	public void refresh(Object... args) {
		// Only args[1] is read, as the message, and args[0] is ignored. The work is posted to the
		// main looper so that pd and the toast are touched on the UI thread whichever thread
		// called refresh.
		final String message = args[1].toString();
		Handler handler = new Handler(Looper.getMainLooper());
		handler.post(new Runnable() {
			public void run() {
				pd.dismiss();
				Toast.makeText(set_1_2.this, message, Toast.LENGTH_LONG).show();
			}
		});
	}
	/**
	 * Returns -1 for anything Integer.parseInt rejects, including null: "2" gives 2 and "abc"
	 * gives -1.
	 */
	private int String2Int(String num) {
		int i = -1;
		try {
			i = Integer.parseInt(num);
		} catch (Exception e) {
		}
		return i;
	}

	/**
	 * On confirm, opens the url with ACTION_VIEW; if starting that intent throws, for example
	 * because nothing can handle it, a 下载失败 toast is shown instead.
	 */
	protected void dialog(final String v, final String url) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("有更新版本" + v + "，是否更新？");
		builder.setTitle("提示");
		builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				try {
					Intent intent = new Intent();
					intent.setAction(Intent.ACTION_VIEW);
					Uri content_url = Uri.parse(url);
					intent.setData(content_url);
					startActivity(intent);
				} catch (Exception e) {
					Toast.makeText(set_1_2.this, "下载失败", Toast.LENGTH_LONG).show();
				}
			}

		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}

		});
		builder.create().show();
	}

	// 新浪登录
	class AuthDialogListener implements WeiboDialogListener {

		/**
		 * The token is stored on the Weibo singleton before sinaBind starts, because showUser
		 * signs its request with getAccessToken().
		 */
		@Override
		public void onComplete(Bundle values) {
			String token = values.getString("access_token");
			String expires_in = values.getString("expires_in");
			String user_id = values.getString("uid");
			Log.e("values", values.keySet().toString());
			AccessToken accessToken = new AccessToken(token,
					publicData.CONSUMER_SECRET);
			accessToken.setExpiresIn(expires_in);
			Weibo.getInstance().setAccessToken(accessToken);

			try {
				// The profile fetch and binding run off the UI thread, with the uid from the
				// authorization result.
				new sinaBind().execute(user_id); // 用户信息在后台取
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}

		@Override
		public void onError(DialogError e) {
			Toast.makeText(getApplicationContext(),
					"Auth error : " + e.getMessage(), Toast.LENGTH_LONG).show();
		}

		@Override
		public void onCancel() {
			Toast.makeText(getApplicationContext(), "Auth cancel",
					Toast.LENGTH_LONG).show();
		}

		@Override
		public void onWeiboException(WeiboException e) {
			Toast.makeText(getApplicationContext(),
					"Auth exception : " + e.getMessage(), Toast.LENGTH_LONG)
					.show();
		}

	}

	/**
	 * A non-empty argument is taken as a Weibo uid: it fetches the profile first and fills weiboid
	 * and name. An empty argument, as toRegistration passes, skips the fetch and reuses the
	 * weiboid and name already held.
	 */
	private class sinaBind extends AsyncTask<String, Object, String> {
		@Override
		protected String doInBackground(String... params) {
			try {
				if (params[0].length() > 0) { // 授权后先取微博用户信息
					JSONObject userObject = new JSONObject(showUser(set_1_2.this, params[0]));
					weiboid = userObject.getString("id");
					name = userObject.getString("screen_name");
				}
				SoapObject rpc = new SoapObject(NAMESPACE, Bind_NAME);
				String screen_name = "";
				rpc.addProperty("userid", userid);
				rpc.addProperty("weiboid", weiboid);
				// screen_name stays empty unless toRegistration set haveRegistration false; in
				// that case the chosen name is sent once and the flag is reset.
				if (haveRegistration) {
					rpc.addProperty("screen_name", screen_name);
				} else {
					screen_name = name;
					rpc.addProperty("screen_name", screen_name);
					haveRegistration = true;
				}

				// md5str must hash exactly the values sent: for userid "0", weiboid "123" and an
				// empty screen_name, the input is "0123" followed by the key resource.
				rpc.addProperty("md5str", new publicData().md5(userid + weiboid
						+ screen_name + getResources().getString(R.string.key)));

				SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
						SoapEnvelope.VER11);
				envelope.bodyOut = rpc;
				// dotNet switches ksoap2 to the .NET style of encoding the request.
				envelope.dotNet = true;
				envelope.setOutputSoapObject(rpc);

				HttpTransportSE ht = new HttpTransportSE(URL);
				ht.debug = true;

				ht.call(Bind_ACTION, envelope);
				Log.e("返回信息  sina bind", envelope.getResponse().toString());
				// The reply is expected to be a JSON string carrying a code field, which
				// onPostExecute parses.
				return envelope.getResponse().toString();
			} catch (Exception e) {
				e.printStackTrace();
				// "exception" is not valid JSON, so onPostExecute's parse throws and the 登录失败
				// toast is shown.
				return "exception";
			}
		}

		@Override
		protected void onPostExecute(String result) {
			if (pd != null) {
				pd.dismiss();
			} else {
				Log.e("pd", "**************pd不存在为NULL***************");
			}

			// On code "1", the userid and username from the server are stored and the panel is
			// refreshed. "-4" prompts with the default message and "-3" prompts with the server's
			// msg. "-2" and any other code only log or do nothing.
			try {
				JSONObject jsonObject = new JSONObject(result);
				String code = jsonObject.getString("code");
				if (code.equals("1")) {
					Log.e("sina bind", "成功");
					String userid = jsonObject.getString("userid");
					String username = jsonObject.getString("username");
					new publicData().setMeldebexUserId(set_1_2.this, userid);
					new publicData().setMeldebexUserName(set_1_2.this, username);
					Log.e("user ", userid + username);

					Toast.makeText(set_1_2.this, "登录成功", Toast.LENGTH_SHORT)
							.show();
					showLogin();
					Log.e("user ", "back................");
				} else if (code.equals("-2")) {
					Log.e("sina bind", "无微博信息,weibo id 为空");
				} else if (code.equals("-4")) {
					Log.e("sina bind", "无用户名");

					toRegistration("");

				} else if (code.equals("-3")) {
					Log.e("sina bind", "返回注册失败原因");
					String msg = jsonObject.getString("msg");
					Log.e("msg", "------------------" + msg + "_______________");
					toRegistration(msg);
				}
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(set_1_2.this, "登录失败", Toast.LENGTH_LONG).show();
				Log.e("exception", "_______________________");
			}
			super.onPostExecute(result);
		}

		/**
		 * Shows an editable name prefilled with the Weibo name. Confirming stores the typed name,
		 * clears haveRegistration and reruns sinaBind with "", so the profile is not fetched again
		 * and the chosen name is sent.
		 */
		private void toRegistration(String message) {

			final EditText setname = new EditText(set_1_2.this);
			String s = message.equals("") ? "使用以下用户名登录车小秘？" : message;

			setname.setText(name);
			new AlertDialog.Builder(set_1_2.this)
					.setTitle("欢迎" + name)
					.setMessage(s)
					.setIcon(android.R.drawable.ic_dialog_alert)
					.setView(setname)
					.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									Toast.makeText(set_1_2.this,
											setname.getText().toString(),
											Toast.LENGTH_LONG).show();
									haveRegistration = false;
									name = setname.getText().toString();
									new sinaBind().execute("");

								}
							}).show();
			Log.e("sina weibo id", weiboid + " " + setname.getText());
		}
	}

	/**
	 * Sends a GET with the install source as cf and the IMEI as id, closes the body unread, and
	 * logs any error; it always returns "".
	 */
	private class synning extends AsyncTask<String, Object, String> {
		@Override
		protected String doInBackground(String... params) {
			try {
				publicData pd = new publicData();
				String httpUrl = "http://mobilelog.autoapp.example/secret/android/synning?cf=";
				httpUrl += pd.getFromDown();
				httpUrl += "&id=";
				httpUrl += pd.getIMEI(set_1_2.this);
				URL myurl;
				try {
					myurl = new URL(httpUrl);
					HttpURLConnection conn = (HttpURLConnection) myurl
							.openConnection();
					conn.setDoInput(true);
					conn.connect();
					InputStream is = conn.getInputStream();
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

	// 检测更新
	private class updataThread extends AsyncTask<String, Object, String> {
		/**
		 * Sends type "Android" and the app's version name. On any failure it returns "", which
		 * makes onPostExecute's parse fail and show the 检查更新失败 toast.
		 */
		@Override
		protected String doInBackground(String... params) {
			String s = "";
			try {
				SoapObject rpc = new SoapObject(NAMESPACE, UPDATA_NAME);

				SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
						SoapEnvelope.VER11);
				envelope.bodyOut = rpc;
				envelope.dotNet = true;
				envelope.setOutputSoapObject(rpc);

				String V = publicData.getAppVersionName(set_1_2.this);
				rpc.addProperty("type", "Android");
				rpc.addProperty("v", V);
				HttpTransportSE ht = new HttpTransportSE(URL);
				ht.debug = true;

				ht.call(UPDATA_ACTION, envelope);
				s = envelope.getResponse().toString();
				return s;
			} catch (Exception e) {
				e.printStackTrace();
				return s;
			}

		}

		@Override
		protected void onPostExecute(String result) {
			pd.dismiss();
			try {
				Log.e("车小秘检测更新返回结果", result);
				JSONObject jb = new JSONObject(result);
				String code = jb.getString("code");

				// A positive code means a newer version, described by the v and url in the message
				// object. Zero, negative or non-numeric codes (-1 from String2Int) show the
				// up-to-date toast and log message as a string.
				if (String2Int(code) > 0) {
					JSONObject message = jb.getJSONObject("message");
					String v = message.getString("v");
					String url = message.getString("url");
					dialog(v, url);
				} else {
					Toast.makeText(set_1_2.this, "已经是最新版本", 3000).show();
					Log.e("message", jb.getString("message"));
				}
			} catch (Exception e) {
				pd.dismiss();
				Toast.makeText(set_1_2.this, "检查更新失败！", 3000).show();
				e.printStackTrace();
				Log.e("exception", "_______________________");
			}
			super.onPostExecute(result);
		}
	}
}
