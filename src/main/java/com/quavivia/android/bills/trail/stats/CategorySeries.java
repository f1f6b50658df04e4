package com.quavivia.android.bills.trail.stats;

import java.util.ArrayList;

/**
 * All chart entries with the sum of their amounts.
 */
public class CategorySeries {
	double sum;
	ArrayList<CategoryData> items;

	public CategorySeries(double sum, ArrayList<CategoryData> items) {
		this.sum = sum;
		this.items = items;
	}
}
