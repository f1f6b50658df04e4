package com.quavivia.android.bills.trail.stats;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.quavivia.android.bills.trail.Preferences;
import com.quavivia.android.bills.trail.R;

import java.util.ArrayList;

/**
 * The list under the pie: one row per entry with its colour, name, amount and share of the sum.
 */
public class CategoryStatsAdapter extends ArrayAdapter<CategoryData> {
	private double sum;

	public CategoryStatsAdapter(Context context, int resource, int textViewResourceId, ArrayList<CategoryData> items) {
		super(context, resource, textViewResourceId, items);
	}

	public void setSum(double sum) {
		this.sum = sum;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		if (convertView == null) {
			view = LayoutInflater.from(getContext()).inflate(R.layout.category_stats_row, parent, false);
		}
		CategoryData item = getItem(position);
		view.findViewById(R.id.category_color).setBackgroundColor(item.color);
		((TextView) view.findViewById(R.id.category_name)).setText(item.number + ". " + item.name);
		((TextView) view.findViewById(R.id.category_amount)).setText(
				Preferences.getFormattedCurrency(getContext(), "" + item.value));
		// A sum of zero (every amount zero) gives each row a share of 0 %.
		double share = sum == 0 ? 0 : item.value * 100 / sum;
		((TextView) view.findViewById(R.id.category_percent)).setText(String.format("%.1f %%", share));
		return view;
	}
}
