/*
 * Stand-in for org.achartengine.renderer.SimpleSeriesRenderer (AChartEngine): small working replacement
 * written for this project.
 */
package org.achartengine.renderer;

import android.graphics.Color;

/**
 * How one series value (pie slice) is drawn: its colour.
 */
public class SimpleSeriesRenderer {

	private int color = Color.BLUE;

	public int getColor() {
		return color;
	}

	public void setColor(int color) {
		this.color = color;
	}
}
