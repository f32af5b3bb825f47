/*
 * Stand-in for com.weibo.net.WeiboParameters (Sina Weibo Android SDK): small working replacement written for this project.
 */
package com.weibo.net;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The parameters of a Weibo API request.
 */
public class WeiboParameters {

	private final Map<String, String> values = new LinkedHashMap<String, String>();

	public void add(String key, String value) {
		values.put(key, value);
	}

	String getValue(String key) {
		return values.get(key);
	}
}
