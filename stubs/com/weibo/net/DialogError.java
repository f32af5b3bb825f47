/*
 * Stand-in for com.weibo.net.DialogError (Sina Weibo Android SDK): small working replacement written for this project.
 */
package com.weibo.net;

/**
 * An error of the sign-in dialog.
 */
public class DialogError extends Throwable {

	public DialogError(String message) {
		super(message);
	}
}
