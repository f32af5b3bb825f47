/*
 * Stand-in for com.weibo.net.WeiboException (Sina Weibo Android SDK): small working replacement written for this project.
 */
package com.weibo.net;

public class WeiboException extends Exception {

	public WeiboException(String message) {
		super(message);
	}
}
