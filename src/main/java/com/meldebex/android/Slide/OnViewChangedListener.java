/*
 * Callback that receives the index of the view just switched to.
 */
package com.meldebex.android.Slide;

public interface OnViewChangedListener {
	void OnViewChanged(int toIndex);
}
