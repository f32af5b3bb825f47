/*
 * Signs a user in against a SOAP login service and saves the result locally. The login button
 * checks that both fields are non-empty, shows the shared progress dialog and starts loginThread.
 * loginThread sends the username, the password and an md5 signature built with the resource key.
 * Its reply is parsed as JSON: on code "1" the name, password and returned user id go to
 * publicData and the activity closes; otherwise a toast reports the error. logininit must run
 * before any click, because it sets the key and creates the dialog the task later dismisses.
 */
package com.meldebex.android.secretary;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.meldebex.android.secretary.data.publicData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class login extends Activity implements
		android.widget.AdapterView.OnItemClickListener,
		android.view.View.OnClickListener {
	private ListView listView;
	private EditText usernameEditText, passwordEditText;
	private Button login_Button, cancelButton;
	/**
	 * Filled from a string resource in logininit and appended to the signature input, so it must
	 * be loaded before loginThread runs.
	 */
	private String key = "";
	private String userid = "0";
	private String weiboid = ""; // 微博ID
	private String name = ""; // 微博名字

	// 登陆车市
	private static final String NAMESPACE = "http://api.meldebex.com/"; // 命名空间
	private static final String URL = "https://api.meldebex.com/secretary/ws.php";
	private static final String METHOD_NAME = "userLogin"; // 要调用的方法名称
	private static final String SOAP_ACTION = "http://api.meldebex.com/userLogin";

	// 帐号绑定
	private final static String Bind_ACTION = "http://api.meldebex.com/userBindAccount";
	private final static String Bind_NAME = "userBindAccount";

	/**
	 * Created once in logininit, shown in onClick and dismissed in onPostExecute, so every started
	 * login closes the same dialog.
	 */
	private ProgressDialog pd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.login);
		Log.e("on create", "--------------------- on create ------------------");
		logininit();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The statistics library pairs this call with StatService.onPause below to time each visit
		// to the activity.
		StatService.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(this);
	}

	private void logininit() {
		key = getResources().getString(R.string.key);
		listView = (ListView) findViewById(R.id.login_listView);
		SimpleAdapter sadapter = new SimpleAdapter(this, getData(),
				R.layout.set_list, new String[] { "login" },
				new int[] { R.id.set_list_textView });
		listView.setAdapter(sadapter);
		// The list ends up backed by SquareItemAdapter, which draws the two entries with rounded
		// top and bottom backgrounds.
		listView.setAdapter(new SquareItemAdapter(this));
		listView.setOnItemClickListener(this);
		listView.setVisibility(View.GONE);
		login_Button = (Button) findViewById(R.id.login_login_button);
		cancelButton = (Button) findViewById(R.id.login_cancle_button);
		login_Button.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
		usernameEditText = (EditText) findViewById(R.id.login_username_editText);
		passwordEditText = (EditText) findViewById(R.id.login_password_editText);
		pd = new ProgressDialog(this);
	}

	/**
	 * Builds one map per entry of login_select under the key "login", matching the from-column
	 * given to SimpleAdapter; an empty array yields an empty list.
	 */
	private List<Map<String, Object>> getData() {
		Map<String, Object> map = null;
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		String[] set = getResources().getStringArray(R.array.login_select);
		for (int i = 0; i < set.length; i++) {
			map = new HashMap<String, Object>();
			map = new HashMap<String, Object>();
			map.put("login", set[i]);
			list.add(map);
		}
		return list;
	}

	/**
	 * Always reports two rows and reads set[0] and set[1], so login_select needs at least two
	 * entries or getView throws ArrayIndexOutOfBoundsException.
	 */
	class SquareItemAdapter extends BaseAdapter {
		Context context;
		TextView tvName;

		public SquareItemAdapter(Context context) {
			this.context = context;
		}

		@Override
		public int getCount() {
			return 2;
		}

		@Override
		public Object getItem(int arg0) {
			return arg0;
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row is inflated on every call and convertView is not reused; with only two
			// rows the cost stays small.
			View itemView = ((LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
					.inflate(R.layout.set_list, null);
			ViewHolder holder = new ViewHolder();
			String[] set = getResources().getStringArray(R.array.login_select);
			holder.tv = (TextView) itemView
					.findViewById(R.id.set_list_textView);
			switch (position) {
			case 0:
				holder.tv.setText(set[0]);
				itemView.setBackgroundResource(R.drawable.circle_list_top);
				break;

			case 1:
				holder.tv.setText(set[1]);
				itemView.setBackgroundResource(R.drawable.circle_list_bottom);
				break;

			default:
				break;
			}

			return itemView;
		}
	}

	class ViewHolder {
		public ImageView iv;
		public TextView tv;
	}

	/**
	 * Only the second row acts, opening Registration; the first row does nothing.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		switch (position) {
		case 0:

			break;

		case 1:
			startActivity(new Intent(this, Registration.class));
			break;

		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.login_login_button:
			// Both length checks are evaluated (non-short-circuit &); for example a username "a"
			// with an empty password gives false and shows the prompt toast.
			boolean logincomplete = usernameEditText.getText().toString()
					.length() > 0
					& passwordEditText.getText().toString().length() > 0;
			if (logincomplete) {

				pd.setMessage("正在登录...");
				pd.show();

				// The argument is ignored; the task reads the EditTexts itself.
				new loginThread().execute("");

			} else
				Toast.makeText(login.this,
						getResources()
								.getString(R.string.please_input_username_pass),
						Toast.LENGTH_LONG).show();
			break;

		case R.id.login_cancle_button:
			// onBackPressed is followed by finish so the activity closes either way.
			onBackPressed();
			finish();
			break;

		default:
			break;
		}

	}

	/*----------------------------- 处理车市返回 登陆 -----------------------------------*/
	private class loginThread extends AsyncTask<String, Object, String> {

		@Override
		protected String doInBackground(String... arg0) {
			String msgString = "";
			try {
				// 登陆车市返回结果
				SoapObject rpc = new SoapObject(NAMESPACE, METHOD_NAME);
				final String username = usernameEditText.getText().toString();
				final String password = passwordEditText.getText().toString();
				String str = username + "" + password + "";
				String md5str = str + key;
				md5str = new publicData().md5(md5str);
				rpc.addProperty("username", username);
				rpc.addProperty("password", password);
				rpc.addProperty("md5str", md5str);
				SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
						SoapEnvelope.VER11);
				envelope.bodyOut = rpc;
				// dotNet mode makes ksoap2 encode the parameters in the form a .NET-style service
				// expects.
				envelope.dotNet = true;
				envelope.setOutputSoapObject(rpc);
				HttpTransportSE ht = new HttpTransportSE(URL);
				ht.debug = true;
				ht.call(SOAP_ACTION, envelope);
				msgString = envelope.getResponse().toString();

			} catch (Exception e) {
				// Any network or SOAP failure yields "", which the JSON parse in onPostExecute
				// rejects, so the user sees the failure toast.
				msgString = "";
				e.printStackTrace();
			}
			return msgString;
		}

		@Override
		protected void onPostExecute(String result) {
			// Dismissed before parsing so the dialog closes on success, error and exception alike.
			pd.dismiss();
			try {
				Log.e("登录车市返回", result);
				JSONObject jsonObject = new JSONObject(result);
				String msgString = jsonObject.getString("msg");
				String codeString = jsonObject.getString("code");
				// All three keys must be present; a missing one throws and shows the failure
				// toast, even on a successful code.
				String useridString = jsonObject.getString("userid");
				if (codeString.equals("1")) {
					Toast.makeText(login.this, "登录成功", Toast.LENGTH_LONG).show();

					String username = usernameEditText.getText().toString();
					String password = passwordEditText.getText().toString();
					// The stored name and password are re-read from the fields, not from the
					// reply; only the user id comes from the server.
					new publicData().setMeldebexUserName(login.this, username);
					new publicData().setMeldebexPassword(login.this, password);
					new publicData().setMeldebexUserId(login.this, useridString);
					onBackPressed();
					finish();
				} else {
					// On a non-"1" code, userid "-1" means a wrong username and "-2" a wrong
					// password; any other value shows no toast.
					if (useridString.equals("-1")) {
						Toast.makeText(login.this, "用户名错误", Toast.LENGTH_LONG)
								.show();
					} else if (useridString.equals("-2")) {
						Toast.makeText(login.this, "密码错误", Toast.LENGTH_LONG)
								.show();
					}
				}

				Log.e("msg", "------------------" + msgString + " "
						+ codeString + "_______________");
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(login.this, "登录失败", Toast.LENGTH_LONG).show();
				Log.e("exception", "_______________________");
			}
			super.onPostExecute(result);
		}
	}

	/*----------------------------- 处理车市返回 End -----------------------------------*/

}
