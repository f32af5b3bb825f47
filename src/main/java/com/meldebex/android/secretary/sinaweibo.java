/*
 * Lets the user edit the saved fuel summary and post it as a Weibo status. The share button
 * requires non-blank text and a ticked checkbox. It then posts at once if a session is stored, or
 * first runs the authorization dialog, whose success callback stores a token and posts. Posting
 * runs in an AsyncTask behind a progress dialog, and the screen closes after any result, success
 * or failure.
 */
package com.meldebex.android.secretary;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.meldebex.android.secretary.data.publicData;
import com.weibo.net.AccessToken;
import com.weibo.net.DialogError;
import com.weibo.net.Weibo;
import com.weibo.net.WeiboDialogListener;
import com.weibo.net.WeiboException;
import com.weibo.net.WeiboParameters;

import org.json.JSONObject;

/**
 * @category 分享到新浪微博
 */
public class sinaweibo extends Activity implements View.OnClickListener {

	// 定义组件
	Button cancelButton;
	Button shareButton;
	EditText messageEditText;
	TextView inputnumTextView;
	CheckBox sinaCheckBox;
	ProgressDialog pd;

	/**
	 * The SDK singleton keeps its session beyond this screen, so a later visit in the same process
	 * can skip the login.
	 */
	Weibo weibo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.sinaweibo);
		init();
	}

	@Override
	protected void onResume() {
		super.onResume();
		StatService.onResume(this); // 第三方统计
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(this);
	}

	private void init() {
		cancelButton = (Button) findViewById(R.id.sinaweibo_cancle_button);
		shareButton = (Button) findViewById(R.id.sinaweibo_share_button);
		messageEditText = (EditText) findViewById(R.id.sinaweibo_editText);
		inputnumTextView = (TextView) findViewById(R.id.sinaweibo_inputnum_textView);
		sinaCheckBox = (CheckBox) findViewById(R.id.sinaweibo_sina_checkBox);
		// Created once and reused for each post.
		pd = new ProgressDialog(this);

		// 字数随输入更新
		messageEditText.addTextChangedListener(new TextWatcher() {
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			public void afterTextChanged(Editable s) {
				// Counts every character in the editor, including spaces and line breaks.
				inputnumTextView.setText(String.valueOf(s.length()));
			}
		});

		// 油耗信息带颜色标记，分享时只取文字
		String message = publicData.shareMessage == null ? ""
				: Html.fromHtml(publicData.shareMessage).toString();
		messageEditText.setText(message);
		inputnumTextView.setText(String.valueOf(messageEditText.getText().length()));

		cancelButton.setOnClickListener(this);
		shareButton.setOnClickListener(this);

		// Consumer key and secret are set on the singleton only when a login is needed.
		weibo = Weibo.getInstance();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// Compares view ids rather than view objects.
		if (id == cancelButton.getId()) {
			finish();
		} else if (id == shareButton.getId()) {
			// Text made only of whitespace counts as empty, but the text is posted untrimmed.
			if (messageEditText.getText().toString().trim().length() == 0) {
				Toast.makeText(this, "请输入分享内容！", 3000).show();
			} else if (!sinaCheckBox.isChecked()) {
				Toast.makeText(this, "请选择要分享到的微博！", 3000).show();
			} else if (weibo.isSessionValid()) {
				share();
			} else {
				// 没有登录新浪微博时先登录
				weibo.setupConsumerConfig(publicData.CONSUMER_KEY, publicData.CONSUMER_SECRET);
				weibo.setRedirectUrl("http://m.autoapp.example/app/6/");
				// The login dialog reports through AuthDialogListener, and its success path
				// continues straight to share.
				weibo.authorize(this, new AuthDialogListener());
			}
		}
	}

	private void share() {
		pd.setMessage("正在分享");
		// Shown before the task starts and dismissed in onPostExecute.
		pd.show();
		// The text is read on the main thread and passed as the task parameter, so the background
		// work never touches views.
		new shareThread().execute(messageEditText.getText().toString());
	}

	// 新浪登录
	class AuthDialogListener implements WeiboDialogListener {

		@Override
		public void onComplete(Bundle values) {
			AccessToken accessToken = new AccessToken(values.getString("access_token"),
					publicData.CONSUMER_SECRET);
			// expires_in comes from the same result bundle as access_token.
			accessToken.setExpiresIn(values.getString("expires_in"));
			// Stored on the singleton, so later shares in this process skip the dialog for as long
			// as isSessionValid holds.
			Weibo.getInstance().setAccessToken(accessToken);
			// Posts right after login, with no second tap needed.
			share();
		}

		@Override
		public void onError(DialogError e) {
			Toast.makeText(sinaweibo.this, "登录失败：" + e.getMessage(), 3000).show();
		}

		@Override
		public void onCancel() {
			Toast.makeText(sinaweibo.this, "已取消登录", 3000).show();
		}

		@Override
		public void onWeiboException(WeiboException e) {
			Toast.makeText(sinaweibo.this, "登录失败：" + e.getMessage(), 3000).show();
		}
	}

	/* 发送线程: 成功返回空串，失败返回原因 */
	private class shareThread extends AsyncTask<String, Object, String> {

		@Override
		protected String doInBackground(String... params) {
			try {
				WeiboParameters bundle = new WeiboParameters();
				// status is the field statuses/update takes for the post text.
				bundle.add("status", params[0]);
				String result = weibo.request(sinaweibo.this, Weibo.SERVER + "statuses/update.json",
						bundle, "POST", weibo.getAccessToken());
				Log.i("Weibo", "statuses/update " + result);
				// Parsed only to require an id field: a reply without one throws and becomes a
				// failure message.
				new JSONObject(result).getString("id");
				// An empty string is the success signal that onPostExecute checks.
				return "";
			} catch (Exception e) {
				e.printStackTrace();
				// Falls back to toString so the result is never null, since onPostExecute calls
				// length on it.
				return e.getMessage() == null ? e.toString() : e.getMessage();
			}
		}

		@Override
		protected void onPostExecute(String result) {
			pd.dismiss();
			if (result.length() == 0) {
				Toast.makeText(sinaweibo.this, "分享成功！", 3000).show();
			} else {
				Toast.makeText(sinaweibo.this, "分享失败：" + result, 3000).show();
			}
			// Closes the screen after either outcome.
			finish();
			super.onPostExecute(result);
		}
	}
}
