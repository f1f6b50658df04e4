/*
 * Restyles preference category headers. All three constructors pass straight to
 * PreferenceCategory. onCreateView takes the parent's header view, which it casts to TextView, so
 * a non-TextView would throw. It then gives the view a white background, a fixed text color, a
 * bold italic serif font and a 21dip text size.
 */
package com.quavivia.android.bills.trail;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.preference.PreferenceCategory;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class CustomPreferenceCategory extends PreferenceCategory {

	public CustomPreferenceCategory(Context context) {
		super(context);
	}

	public CustomPreferenceCategory(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CustomPreferenceCategory(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected View onCreateView(ViewGroup parent)
	{
		TextView view =(TextView) super.onCreateView(parent);
		view.setBackgroundColor(Color.WHITE);
		view.setTextColor(Color.parseColor("#6d8c29"));
		view.setTypeface(Typeface.create(Typeface.SERIF, Typeface.BOLD_ITALIC));
		view.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 21);
		return view;
	}

}
