package com.meldebex.android.secretary.service;

/**
 * Today's tail-number restriction (北京尾号限行), as last received from the server.
 * "_" stands for a number not known yet.
 */
public class Limit {

	public static String LimitNumber1 = "_";
	public static String LimitNumber2 = "_";

	/**
	 * The fields are static, so numbers set through any instance are what every reader sees.
	 */
	public void setLimit(String num1, String num2) {
		LimitNumber1 = num1;
		LimitNumber2 = num2;
	}
}
