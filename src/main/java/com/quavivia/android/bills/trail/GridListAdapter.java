/*
 * Feeds a grid in which each cell shows the icon at an index above the label string resource at
 * the same index; the label list sets the cell count, so the icon list needs at least as many
 * entries.
 */
package com.quavivia.android.bills.trail;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Grid cells of an icon above a label. The two lists are paired by index.
 */
public class GridListAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<Integer> labelStringIds;
	private ArrayList<Integer> iconDrawableIds;

	public GridListAdapter(Context context, ArrayList<Integer> labelStringIds, ArrayList<Integer> iconDrawableIds) {
		this.context = context;
		this.labelStringIds = labelStringIds;
		this.iconDrawableIds = iconDrawableIds;
	}

	@Override
	public int getCount() {
		return labelStringIds.size();
	}

	@Override
	public Object getItem(int position) {
		// The item is the label's string resource id, not its text.
		return labelStringIds.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		// A recycled cell is reused as it is; the icon and the label are both overwritten below,
		// so nothing from its previous position remains.
		if (convertView == null) {
			view = LayoutInflater.from(context).inflate(R.layout.grid_item, parent, false);
		}
		((ImageView) view.findViewById(R.id.grid_icon)).setImageResource(iconDrawableIds.get(position));
		((TextView) view.findViewById(R.id.grid_label)).setText(labelStringIds.get(position));
		return view;
	}
}
