/*
 * Builds a popup menu in code: each added ActionItem becomes a TextView in a LinearLayout, which
 * is the content of a focusable, wrap-sized PopupWindow. A click on a row calls the item-click
 * listener with the row's index and the item's actionId, then dismisses the window, which in turn
 * calls the dismiss listener. Listeners may be set before or after items are added, because the
 * click handlers read the fields only when clicked.
 */
package com.quavivia.android.bills.trail.popup;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Popup that lists its ActionItems below the anchor, one under another (orientation 1, as
 * LinearLayout.VERTICAL) or in a row (0). A click reports the item to the listener, then the popup
 * is dismissed.
 */
public class QuickAction
{
	public interface OnActionItemClickListener
	{
		void onItemClick(QuickAction source, int pos, int actionId);
	}

	public interface OnDismissListener
	{
		void onDismiss();
	}

	private Context context;
	private PopupWindow window;
	private LinearLayout track;
	private List<ActionItem> actionItems = new ArrayList<ActionItem>();
	private OnActionItemClickListener itemClickListener;
	private OnDismissListener dismissListener;

	public QuickAction(Context context, int orientation)
	{
		this.context = context;
		track = new LinearLayout(context);
		track.setOrientation(orientation);
		window = new PopupWindow(track, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		window.setBackgroundDrawable(new ColorDrawable(Color.DKGRAY));
		window.setOnDismissListener(new PopupWindow.OnDismissListener()
		{
			@Override
			public void onDismiss()
			{
				if (dismissListener != null)
					dismissListener.onDismiss();
			}
		});
	}

	public void addActionItem(ActionItem item)
	{
		// The index is taken before the add, so the first item gets 0 and each row keeps the
		// position at which it was added.
		final int pos = actionItems.size();
		actionItems.add(item);
		TextView view = new TextView(context);
		view.setText(item.title);
		view.setTextColor(item.textColor);
		view.setTextSize(18);
		// Padding here is in raw pixels, while the text size of 18 is in scaled pixels.
		view.setPadding(24, 16, 24, 16);
		view.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (itemClickListener != null)
					itemClickListener.onItemClick(QuickAction.this, pos, actionItems.get(pos).actionId);
				window.dismiss();
			}
		});
		track.addView(view);
	}

	public ActionItem getActionItem(int index)
	{
		return actionItems.get(index);
	}

	public void setOnActionItemClickListener(OnActionItemClickListener listener)
	{
		itemClickListener = listener;
	}

	public void setOnDismissListener(OnDismissListener listener)
	{
		dismissListener = listener;
	}

	public void show(View anchor)
	{
		window.showAsDropDown(anchor);
	}
}
