/*
 * Shows a summary screen of bill totals: the number of bills, paid and unpaid amounts split into
 * payable and receivable, the balance, and this month's bill count and amounts. If Preferences
 * holds a password, onCreate first shows a password dialog that cannot be cancelled. Content loads
 * and alarms are set only after a matching entry. A wrong entry sets isIncorrectPassword and runs
 * onCreate again, so the rebuilt dialog shows the incorrect-password message and any stored hint.
 * isPasswordDialogVisible stops onResume from loading content behind the dialog. Tapping the
 * figures opens ViewBills with type and status extras, or switches tabs on the parent Main
 * activity.
 */
package com.quavivia.android.bills.trail;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnKeyListener;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.quavivia.android.bills.trail.add.AddEvent;
import com.quavivia.android.bills.trail.db.DBProvider;
import com.quavivia.android.bills.trail.db.DateSerializer;
import com.quavivia.android.bills.trail.db.Event;
import com.quavivia.android.bills.trail.reminder.AlarmScheduler;

import java.util.Calendar;

public class Overview extends Activity {

	/**
	 * The activity itself, kept so the anonymous listeners below can pass it wherever a Context is
	 * needed.
	 */
	Context context;
	AlertDialog.Builder builder;
	Dialog passwordDialog;
	EditText passwordText;
	/**
	 * Set after a failed attempt so the next pass through onCreate shows the incorrect-password
	 * text and the hint toast. It is cleared on a correct entry or when onResume falls back to
	 * onCreate.
	 */
	boolean isIncorrectPassword = false;
	/**
	 * True while the password dialog is showing. onResume skips loadContent while it is set, and
	 * the back-key handler dismisses the dialog only when it is set.
	 */
	boolean isPasswordDialogVisible = false;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		setContentView(R.layout.overview);

		Intent intent = getIntent();

		// Gives the intent a data URI so onPrepareOptionsMenu always has one to build its
		// alternative-action intent from.
		if (intent.getData() == null) {
			intent.setData(Event.CONTENT_URI);
		}

		TextView titleTextView = (TextView) findViewById(R.id.title);
		titleTextView.setText(R.string.app_name);
		Utils.setTitleFont(titleTextView, context);
		Button addbutton = (Button) findViewById(R.id.add);
		Button recursiveIconButton = (Button) findViewById(R.id.recursive_icon);
		Button styleButton = (Button) findViewById(R.id.style);
		styleButton.setVisibility(View.GONE);
		addbutton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(getBaseContext(), AddEvent.class);
				startActivity(i);
			}
		});

		recursiveIconButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Toast.makeText(getBaseContext(), R.string.recursive_message,
						Toast.LENGTH_SHORT).show();
			}
		});

		String password = Preferences.getPassword(getBaseContext());
		// A null password means the screen is not locked, so totals and alarms load at once.
		// Otherwise both wait for the dialog's confirm button.
		if (password == null) {
			loadContent();
			setAlarm();
		} else {
			if (!isPasswordDialogVisible) {
				passwordDialog = new Dialog(context, R.style.FullHeightDialog);
				passwordDialog.setContentView(R.layout.password_dialog);
				// Not cancelable, so the dialog cannot be closed by touching outside it. The back
				// key is handled separately by the key listener below.
				passwordDialog.setCancelable(false);

				// set the custom dialog components - text and button
				TextView title = (TextView) passwordDialog
						.findViewById(R.id.title);
				title.setText(R.string.security);
				TextView message = (TextView) passwordDialog
						.findViewById(R.id.tvmessagedialogtext);
				passwordText = (EditText) passwordDialog
						.findViewById(R.id.passwordtext);
				Button yesbutton = (Button) passwordDialog
						.findViewById(R.id.bmessageDialogYes);
				if (isIncorrectPassword) {
					message.setText(R.string.incorrect_password);

				} else {
					message.setText(R.string.enter_password);
				}

				passwordText.setInputType(InputType.TYPE_CLASS_TEXT
						| InputType.TYPE_TEXT_VARIATION_PASSWORD);
				passwordDialog.setOnKeyListener(new OnKeyListener() {

					@Override
					public boolean onKey(DialogInterface dialog, int keyCode,
							KeyEvent event) {
						// The back key closes the dialog and finishes the activity. Returning
						// false leaves the event unconsumed.
						if (keyCode == KeyEvent.KEYCODE_BACK) {
							if (isPasswordDialogVisible) {
								passwordDialog.dismiss();
							}
							finish();
						}
						return false;
					}
				});

				yesbutton.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Reads the stored password again at click time and compares it with
						// String.equals, which is an exact, case-sensitive match.
						if (passwordText.getText().toString()
								.equals(Preferences.getPassword(getBaseContext()))) {
							passwordDialog.dismiss();
							loadContent();
							isIncorrectPassword = false;
							isPasswordDialogVisible = false;
							setAlarm();
						} else {
							passwordDialog.dismiss();
							isIncorrectPassword = true;
							isPasswordDialogVisible = false;
							// Calling onCreate again re-inflates the layout and builds a new
							// dialog. Because isIncorrectPassword is now true, that dialog shows
							// the incorrect-password message.
							onCreate(null);
						}
					}
				});
				passwordDialog.show();
				// Set only after show(), so the guard at the top of this branch blocks a second
				// dialog while this one is up.
				isPasswordDialogVisible = true;

				// The hint toast appears only after a failed attempt, and only when a non-empty
				// hint is stored.
				if (isIncorrectPassword) {
					String hint = Preferences.getPasswordHint(context);
					if (hint != null && hint.length() > 0) {
						Toast.makeText(context,
								getResources().getString(R.string.hint) + " : "
										+ hint, Toast.LENGTH_LONG).show();
					}
				}
			}
		}
	}

	/**
	 * Schedules both AlarmScheduler variants (flag false and flag true) at the same stored
	 * reminder hour and minute.
	 */
	protected void setAlarm() {
		int reminderHours = Preferences.getAlarmHours(context);
		int reminderMinutes = Preferences.getAlarmMinutes(context);
		AlarmScheduler.SetAlarm(context, false, reminderHours, reminderMinutes);
		AlarmScheduler.SetAlarm(context, true, reminderHours, reminderMinutes);
	}

	/** Load content to display and initialize other conditions. */
	void loadContent() {
		// Runs before any total is read, so the sums below include whatever this call writes.
		Utils.updateAutoPayEvents(getBaseContext());
		TextView totalBills = (TextView) findViewById(R.id.total_bills);
		TextView paidPayable = (TextView) findViewById(R.id.paid_payable_amount);
		TextView paidReceivable = (TextView) findViewById(R.id.paid_receivable_amount);
		TextView unpaidPayable = (TextView) findViewById(R.id.unpaid_payable_amount);
		TextView unpaidReceivable = (TextView) findViewById(R.id.unpaid_receivable_amount);
		TextView currentMonthPayable = (TextView) findViewById(R.id.month_payable_amount);
		TextView currentMonthReceivable = (TextView) findViewById(R.id.month_receivable_amount);
		TextView amountLeft = (TextView) findViewById(R.id.balance);
		TextView currentMonth = (TextView) findViewById(R.id.currentMonthTextView);

		totalBills.setText("" + DBProvider.getTotalBillsCount(context));
		double totalPaidPayable = DBProvider.getTotalAmount(context, Utils.TASK_STATE_PAID, Utils.TYPE_PAYABLE);
		double totalPaidReceivable = DBProvider.getTotalAmount(context, Utils.TASK_STATE_PAID, Utils.TYPE_RECEIVABLE);
		double totalUnpaidPayable = DBProvider.getTotalAmount(context, Utils.TASK_STATE_UNPAID, Utils.TYPE_PAYABLE);
		double totalUnpaidReceivable = DBProvider.getTotalAmount(context, Utils.TASK_STATE_UNPAID, Utils.TYPE_RECEIVABLE);
		// The balance counts only paid amounts. For example, 500 received and 320 paid gives 180,
		// which is shown in the receivable colour.
		double totalLeftAmount = totalPaidReceivable - totalPaidPayable;
		paidPayable.setText(Preferences.getFormattedCurrency(context,
				totalPaidPayable + ""));
		paidReceivable.setText(Preferences.getFormattedCurrency(context,
				totalPaidReceivable + ""));
		unpaidPayable.setText(Preferences.getFormattedCurrency(context,
				totalUnpaidPayable + ""));
		unpaidReceivable.setText(Preferences.getFormattedCurrency(context,
				totalUnpaidReceivable + ""));
		amountLeft
				.setText(Preferences.getFormattedCurrency(context, ""
						+ totalLeftAmount));

		// The colour follows the sign of the balance: receivable colour above zero, payable colour
		// below zero, neutral description colour at exactly zero.
		if (totalLeftAmount > 0)
			amountLeft
					.setTextColor(getResources().getColor(R.color.receivable));
		else if (totalLeftAmount < 0)
			amountLeft.setTextColor(getResources().getColor(R.color.payable));
		else
			amountLeft.setTextColor(getResources().getColor(
					R.color.main_screen_description));

		Calendar calendar = Calendar.getInstance();
		int monthNow = calendar.get(Calendar.MONTH);
		int yearNow = calendar.get(Calendar.YEAR);
		int dayNow = calendar.get(Calendar.DATE);

		// Moving to day 1 makes getActualMaximum return this month's real length, for example 29
		// for February in a leap year.
		calendar.set(yearNow, monthNow, 1);

		int lastDay = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);

		// The range runs from 00:00 on the first day to 23:59 on the last day. The selection
		// compares with >= and <=, so both ends are included.
		DateSerializer outputFromDate = new DateSerializer(yearNow, monthNow,
				1, 0, 0);
		DateSerializer outputToDate = new DateSerializer(yearNow, monthNow,
				lastDay, 23, 59);

		String SELECTION_EVENTS_COUNT = Event.EVENT_DATE + " >= " //$NON-NLS-1$
				+ outputFromDate.getSerializedDate() + " AND " + Event.EVENT_DATE //$NON-NLS-1$
				+ " <= " + outputToDate.getSerializedDate(); //$NON-NLS-1$

		ContentResolver resolver = getContentResolver();
		Uri uri = Event.CONTENT_URI;

		Cursor cursor = resolver.query(uri, CalendarStyle.PROJECTION,
				SELECTION_EVENTS_COUNT, null, null);
		// Only the row count is used, so the cursor is closed straight away.
		int events_count = cursor.getCount();
		cursor.close();
		// Wording by count: "N bills" above one, "1 bill" for exactly one, and only the label for
		// zero.
		if (events_count > 1) {
			currentMonth.setText(getResources()
					.getString(R.string.current_month)
					+ " - "
					+ events_count
					+ " bills");
		} else if (events_count == 1) {
			currentMonth.setText(getResources()
					.getString(R.string.current_month)
					+ " - " + events_count + " bill");
		} else {
			currentMonth.setText(getResources()
					.getString(R.string.current_month));
		}

		// This month's amounts use the same date bounds and filter by type only, not by paid
		// status.
		currentMonthPayable.setText(Preferences.getFormattedCurrency(
				context,
				""
						+ DBProvider.getAmountByDates(context, Utils.TYPE_PAYABLE,
								outputFromDate.getSerializedDate(),
								outputToDate.getSerializedDate())));
		currentMonthReceivable.setText(Preferences.getFormattedCurrency(
				context,
				""
						+ DBProvider.getAmountByDates(context, Utils.TYPE_RECEIVABLE,
								outputFromDate.getSerializedDate(),
								outputToDate.getSerializedDate())));

		paidPayable.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, ViewBills.class);
				// Extras are passed as strings: type "1" for payable and "2" for receivable, with
				// status "1" for paid in both listeners.
				intent.putExtra(Event.TYPE, "1");
				intent.putExtra(Event.STATUS, "1");
				startActivity(intent);
			}
		});

		paidReceivable.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, ViewBills.class);
				intent.putExtra(Event.TYPE, "2");
				intent.putExtra(Event.STATUS, "1");
				startActivity(intent);
			}
		});

		currentMonthPayable.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				switchToListTab();
			}
		});

		currentMonthReceivable.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				switchToListTab();
			}
		});

		totalBills.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				switchToBillsTab();
			}
		});

	}

	/**
	 * Assumes this activity runs inside Main's TabHost; getParent() must be a Main for the cast to
	 * succeed. Index 3 selects the list tab.
	 */
	void switchToListTab() {
		Log.i("Tab", "Change");
		TabHost mTabHost = ((Main) getParent()).getTabHost();
		mTabHost.setCurrentTab(3);
	}

	void switchToBillsTab() {
		// Index 1 selects the bills tab in the parent Main's TabHost.
		TabHost mTabHost = ((Main) getParent()).getTabHost();
		mTabHost.setCurrentTab(1);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloads the figures every time the screen returns unless the password dialog is showing.
		// Any exception resets isIncorrectPassword and rebuilds the screen through onCreate.
		try {
			if (!isPasswordDialogVisible)
				loadContent();
		} catch (Exception e) {
			isIncorrectPassword = false;
			onCreate(null);
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		// Set this intent as the one returned by getIntent()
		setIntent(intent);

		// Refreshes the figures for the newly delivered intent.
		loadContent();
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// The menu is cleared and inflated again each time it is prepared, so the visibility
		// changes below start from the XML defaults.
		menu.clear();
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.main_options_menu, menu);

		// Make sure we register a default for the menu action
		Intent intent = new Intent(null, getIntent().getData());
		intent.addCategory(Intent.CATEGORY_ALTERNATIVE);
		menu.addIntentOptions(Menu.CATEGORY_ALTERNATIVE, 0, 0,
				new ComponentName(this, CalendarStyle.class), null, intent, 0,
				null);
		// The lock item is shown only when a password is stored.
		if (Preferences.getPassword(getBaseContext()) == null) {

			MenuItem item = menu.findItem(R.id.menu_lock);
			item.setEnabled(false);
			item.setVisible(false);
		} else {
			MenuItem item = menu.findItem(R.id.menu_lock);
			item.setEnabled(true);
			item.setVisible(true);
		}

		// The today and goto items from the shared menu resource are always hidden on this screen.
		MenuItem item = menu.findItem(R.id.menu_today);
		item.setEnabled(false);
		item.setVisible(false);

		item = menu.findItem(R.id.menu_goto);
		item.setEnabled(false);
		item.setVisible(false);

		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.menu_lock:
			// Lock simply finishes the activity. Since a password is set whenever this item is
			// visible, the next onCreate asks for the password again.
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

}
