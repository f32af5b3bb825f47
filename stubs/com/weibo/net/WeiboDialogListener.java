/*
 * Stand-in for com.weibo.net.WeiboDialogListener (Sina Weibo Android SDK): small working replacement
 * written for this project.
 */
package com.weibo.net;

import android.os.Bundle;

/**
 * Told how a Weibo.authorize sign-in ended. onComplete gets access_token, expires_in and uid.
 */
public interface WeiboDialogListener {

	void onComplete(Bundle values);

	void onError(DialogError e);

	void onCancel();

	void onWeiboException(WeiboException e);
}
