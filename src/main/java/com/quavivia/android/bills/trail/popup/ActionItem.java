package com.quavivia.android.bills.trail.popup;

import android.graphics.Color;

/**
 * One entry of a QuickAction: the id handed back on a click, its title and the title's colour.
 */
public class ActionItem
{
	int actionId;
	String title;
	int textColor = Color.WHITE;

	public ActionItem(int actionId, String title)
	{
		this.actionId = actionId;
		this.title = title;
	}

	public void setTextColor(int textColor)
	{
		this.textColor = textColor;
	}
}
