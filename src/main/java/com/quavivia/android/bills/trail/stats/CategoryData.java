package com.quavivia.android.bills.trail.stats;

/**
 * One chart entry: its 1-based number, category name, colour and amount.
 */
public class CategoryData {
	int number;
	String name;
	int color;
	double value;

	public CategoryData(int number, String name, int color, double value) {
		this.number = number;
		this.name = name;
		this.color = color;
		this.value = value;
	}
}
