/*
 * Declares two hooks for implementers: an init with no arguments and a refresh that takes any
 * arguments.
 */
package com.meldebex.android.secretary.Interface;

public interface IActivity {
	public abstract void IActivityinit();
	public abstract void refresh(Object... param);
	
}
