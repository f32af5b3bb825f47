/*
 * Stand-in for com.weibo.net.Weibo (Sina Weibo Android SDK): small working replacement written for this project.
 * Nothing goes to Weibo: authorize signs in one stand-in account at once, and request answers
 * users/show for that account and statuses/update by returning the posted status.
 */
package com.weibo.net;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class Weibo {

	public static final String SERVER = "https://api.weibo.com/2/";

	private static final String TAG = "Weibo";

	/** The stand-in account. */
	static final long ACCOUNT_ID = 1850000001L;
	static final String ACCOUNT_NAME = "微博试用账号";
	/** Lifetime of a token, in seconds. */
	static final String EXPIRES_IN = "86400";

	private static Weibo instance;

	private String appKey;
	private String appSecret;
	private String redirectUrl;
	private AccessToken accessToken;
	/** The last token authorize gave out. */
	private String issuedToken;
	private long nextStatusId = 1;

	public static synchronized Weibo getInstance() {
		if (instance == null) {
			instance = new Weibo();
		}
		return instance;
	}

	public void setupConsumerConfig(String appKey, String appSecret) {
		this.appKey = appKey;
		this.appSecret = appSecret;
	}

	public void setRedirectUrl(String redirectUrl) {
		this.redirectUrl = redirectUrl;
	}

	public AccessToken getAccessToken() {
		return accessToken;
	}

	public void setAccessToken(AccessToken accessToken) {
		this.accessToken = accessToken;
	}

	/** true when there is an access token that has not run out. */
	public boolean isSessionValid() {
		return accessToken != null && accessToken.token != null && accessToken.token.length() > 0
				&& (accessToken.expiresAt == 0 || System.currentTimeMillis() < accessToken.expiresAt);
	}

	/**
	 * Signs in the stand-in account at once: keeps a new access token and gives the listener
	 * access_token, expires_in and uid.
	 */
	public void authorize(Activity activity, WeiboDialogListener listener) {
		Log.d(TAG, "authorize app " + appKey + " redirect " + redirectUrl);
		issuedToken = UUID.randomUUID().toString().replace("-", "");
		AccessToken token = new AccessToken(issuedToken, appSecret);
		token.setExpiresIn(EXPIRES_IN);
		accessToken = token;

		Bundle values = new Bundle();
		values.putString("access_token", issuedToken);
		values.putString("expires_in", EXPIRES_IN);
		values.putString("uid", String.valueOf(ACCOUNT_ID));
		// Only onComplete is ever called here; the SDK's sign-in dialog can also end in onCancel,
		// onError or onWeiboException.
		listener.onComplete(values);
	}

	/**
	 * Answers an API call: users/show gives the stand-in account, statuses/update gives back the
	 * posted status. The reply is JSON text.
	 */
	public String request(Context context, String url, WeiboParameters params, String httpMethod,
			AccessToken token) throws WeiboException {
		// token is never read, so a call answers even with no token or an expired one; the real
		// API refuses such calls.
		Log.d(TAG, httpMethod + " " + url);
		String api = url.startsWith(SERVER) ? url.substring(SERVER.length()) : url;
		if (api.endsWith(".json")) {
			api = api.substring(0, api.length() - ".json".length());
		}
		try {
			if (api.equals("users/show") && "GET".equals(httpMethod)) {
				String uid = params.getValue("uid");
				if (uid != null && !uid.equals(String.valueOf(ACCOUNT_ID))) {
					throw new WeiboException("User does not exists!");
				}
				return user().toString();
			}
			if (api.equals("statuses/update") && "POST".equals(httpMethod)) {
				String status = params.getValue("status");
				if (status == null || status.length() == 0) {
					throw new WeiboException("content is null!");
				}
				JSONObject json = new JSONObject();
				json.put("created_at", new SimpleDateFormat("EEE MMM dd HH:mm:ss Z yyyy", Locale.US)
						.format(new Date()));
				synchronized (this) {
					json.put("id", nextStatusId++);
				}
				json.put("text", status);
				json.put("user", user());
				return json.toString();
			}
		} catch (JSONException e) {
			throw new WeiboException(e.getMessage());
		}
		throw new WeiboException("unsupported request: " + httpMethod + " " + url);
	}

	private static JSONObject user() throws JSONException {
		JSONObject json = new JSONObject();
		json.put("id", ACCOUNT_ID);
		json.put("idstr", String.valueOf(ACCOUNT_ID));
		json.put("screen_name", ACCOUNT_NAME);
		json.put("name", ACCOUNT_NAME);
		return json;
	}
}
