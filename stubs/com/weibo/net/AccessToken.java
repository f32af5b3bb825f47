/*
 * Stand-in for com.weibo.net.AccessToken (Sina Weibo Android SDK): small working replacement written for this project.
 */
package com.weibo.net;

/**
 * An OAuth access token and the time it runs out.
 */
public class AccessToken {

	final String token;
	/** When the token runs out, in milliseconds; 0 for never. */
	long expiresAt;

	/**
	 * This stub drops secret, which the SDK's AccessToken keeps.
	 */
	public AccessToken(String token, String secret) {
		this.token = token;
	}

	/** expiresIn: seconds from now, as the sign-in reply gives it; null or "0" for never. */
	public void setExpiresIn(String expiresIn) {
		if (expiresIn != null && !expiresIn.equals("0")) {
			expiresAt = System.currentTimeMillis() + Long.parseLong(expiresIn) * 1000;
		}
	}
}
