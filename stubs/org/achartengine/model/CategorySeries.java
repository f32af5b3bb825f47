/*
 * Stand-in for org.achartengine.model.CategorySeries (AChartEngine): small working replacement written for this project.
 */
package org.achartengine.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Named values, one per pie slice.
 */
public class CategorySeries {

	private final List<String> categories = new ArrayList<String>();
	private final List<Double> values = new ArrayList<Double>();

	/**
	 * The title is dropped; AChartEngine's series keeps it.
	 */
	public CategorySeries(String title) {
	}

	public void add(String category, double value) {
		categories.add(category);
		values.add(value);
	}

	public int getItemCount() {
		return values.size();
	}

	public String getCategory(int index) {
		return categories.get(index);
	}

	public double getValue(int index) {
		return values.get(index);
	}
}
