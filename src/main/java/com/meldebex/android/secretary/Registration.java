/*
 * A registration screen that sends a username, password and email to a SOAP web service, and shows
 * a terms text fetched from the same service. init binds the views and starts the tiaokuan task at
 * once. The register button starts registrationThread only when all three fields are filled. Each
 * task calls the service with ksoap2 on a background thread and returns the raw response text, or
 * an empty string on any error. onPostExecute then parses that text as JSON on the UI thread.
 * onResume and onPause report to the statistics service.
 */
package com.meldebex.android.secretary;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.meldebex.android.secretary.data.publicData;

import org.json.JSONObject;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

/**
 * 注册界面
 */
public class Registration extends Activity implements View.OnClickListener {

	private TextView tiaokuanTextView;
	private Button cancelButton;
	private Button registrationButton;
	private EditText usernameEditText;
	private EditText passwordEditText;
	private EditText emailEditText;
	/**
	 * Appended to the field values before they pass through publicData's md5 helper; loaded from a
	 * string resource in init.
	 */
	private String key;

	// 命名空间
	private static final String NAMESPACE = "http://api.vehicleservice.example/";
	// 服务器地址
	private static String URL = "https://api.vehicleservice.example/secretary/ws.php";
	// 方法名
	private static final String REGISTRATION_NAME = "userRegister";
	/**
	 * The SOAP action is the namespace plus the method name. Each call sends it with an envelope
	 * whose body names the same method.
	 */
	private static String REGISTRATION_ACTION = NAMESPACE + REGISTRATION_NAME;
	// 方法名
	private static final String TIAOKUAN = "tiaokuan";
	private static String TIAOKUAN_ACTION = NAMESPACE + TIAOKUAN;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.registration);
		init();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 该方法可以统计启动次数
		StatService.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(this);
	}

	private void init() {
		key = getResources().getString(R.string.key);
		tiaokuanTextView = (TextView) findViewById(R.id.regristration_tiaokuan_textView);
		cancelButton = (Button) findViewById(R.id.registration_cancle_button);
		registrationButton = (Button) findViewById(R.id.registration_rt_button);
		cancelButton.setOnClickListener(this);
		registrationButton.setOnClickListener(this);
		usernameEditText = (EditText) findViewById(R.id.registration_username_editText);
		passwordEditText = (EditText) findViewById(R.id.registration_password_editText);
		emailEditText = (EditText) findViewById(R.id.registration_email_editText);
		// Fetches the terms text as soon as the screen is built; doInBackground ignores the empty
		// argument.
		new tiaokuan().execute("");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.registration_cancle_button:
			super.onBackPressed();
			break;
		case R.id.registration_rt_button:
			String name = usernameEditText.getText().toString();
			String pass = passwordEditText.getText().toString();
			String email = emailEditText.getText().toString();
			// All three fields must be non-empty. The task reads them again from the views itself,
			// so they are not passed as arguments.
			if (name.length() > 0 & pass.length() > 0 & email.length() > 0) {
				new registrationThread().execute("");
			} else {
				Toast.makeText(Registration.this,
						getResources().getString(R.string.please_input_name_pass_email),
						Toast.LENGTH_LONG).show();
			}
			break;
		}
	}

	private class registrationThread extends AsyncTask<String, Object, String> {

		@Override
		protected String doInBackground(String... params) {
			String s = "";
			try {
				SoapObject rpc = new SoapObject(NAMESPACE, REGISTRATION_NAME);
				String name = usernameEditText.getText().toString();
				String pass = passwordEditText.getText().toString();
				String email = emailEditText.getText().toString();
				// The hash input is name, password, email and key, concatenated in that order with
				// no separators.
				String md5str = name + pass + email + key;
				md5str = new publicData().md5(md5str);
				// 设置参数
				rpc.addProperty("username", name);// 参数
				rpc.addProperty("password", pass);// 参数
				rpc.addProperty("email", email);// 参数
				rpc.addProperty("md5str", md5str);// 参数
				// 生成调用Webservice方法的SOAP请求信息,并指定SOAP版本
				SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
				envelope.bodyOut = rpc;
				// 设置是否调用的是.net开发Webservice
				envelope.dotNet = true;
				envelope.setOutputSoapObject(rpc);
				HttpTransportSE ht = new HttpTransportSE(URL);
				ht.debug = true;
				// 使用call方法调用WebService方法
				ht.call(REGISTRATION_ACTION, envelope);
				Log.e("返回信息", "" + envelope.getResponse().toString());
				s = envelope.getResponse().toString();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return s;
		}

		@Override
		protected void onPostExecute(String result) {
			try {
				// An empty result from a failed call makes the JSONObject constructor throw, so
				// the failure toast is shown. Code "1" means success and closes the screen; any
				// other code shows the server's msg.
				JSONObject jsonObject = new JSONObject(result);
				String msg = jsonObject.getString("msg");
				String code = jsonObject.getString("code");
				if (code.equals("1")) {
					Toast.makeText(Registration.this, "注册成功！", Toast.LENGTH_LONG).show();
					onBackPressed();
				} else {
					Toast.makeText(Registration.this, msg, Toast.LENGTH_LONG).show();
				}
				Log.e("msg", "------------------" + msg + "_______________");
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(Registration.this, "注册失败", Toast.LENGTH_LONG).show();
				Log.e("exception", "");
			}
			onRestart();
			super.onPostExecute(result);
		}
	}

	private class tiaokuan extends AsyncTask<String, Object, String> {

		@Override
		protected String doInBackground(String... params) {
			String s = "";
			try {
				SoapObject rpc = new SoapObject(NAMESPACE, TIAOKUAN);
				SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
				envelope.bodyOut = rpc;
				// 设置是否调用的是.net开发Webservice
				envelope.dotNet = true;
				envelope.setOutputSoapObject(rpc);
				HttpTransportSE ht = new HttpTransportSE(URL);
				ht.debug = true;
				// 使用call方法调用WebService方法
				ht.call(TIAOKUAN_ACTION, envelope);
				Log.d("return", "-----------" + envelope.getResponse().toString() + "------------");
				s = envelope.getResponse().toString();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return s;
		}

		@Override
		protected void onPostExecute(String result) {
			try {
				// If the call or parsing fails, the exception is swallowed and the terms view
				// keeps its current text.
				JSONObject jsonObject = new JSONObject(result);
				String text = jsonObject.getString("text");
				tiaokuanTextView.setText(text);
			} catch (Exception e) {

			}
			super.onPostExecute(result);
		}
	}

}
