/*
 * Lets the user add, edit or delete one partial payment that belongs to an event, stored through
 * the content resolver. onCreate reads the parent event id from the intent and calls finish() if
 * it is missing or unparsable. If an _ID extra is given, onCreate loads that row into the fields
 * and switches to update mode, which also wires an overflow popup holding a delete entry. Amounts
 * are shown with the locale's decimal separator but passed to the calculator and stored with a
 * dot. Saving and deleting both end with a widget refresh broadcast, and every pause asks Utils to
 * update auto-pay events.
 */
package com.quavivia.android.bills.trail.add;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.BaseColumns;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.quavivia.android.bills.trail.PartialPaymentList;
import com.quavivia.android.bills.trail.Preferences;
import com.quavivia.android.bills.trail.R;
import com.quavivia.android.bills.trail.Utils;
import com.quavivia.android.bills.trail.WidgetProvider;
import com.quavivia.android.bills.trail.calc.Calculator;
import com.quavivia.android.bills.trail.db.DateSerializer;
import com.quavivia.android.bills.trail.db.PartialPayment;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class AddPartialPayment extends Activity implements AdapterView.OnItemClickListener {
	Context context;
	Button save, cancel;
	EditText date, amount, description;
	ImageView amountIcon;
	int year, month, day;
	boolean is_update;
	/**
	 * One-character string holding the locale's decimal separator, set in onCreate and used to
	 * convert amount text between the displayed form and the dot form.
	 */
	String decimalSeparator = "";
	/**
	 * Row id of the payment being edited, set only when onCreate finds an existing row; update and
	 * delete URIs append it to the intent's data URI.
	 */
	long PartialPaymentId;
	/**
	 * Popup entries in the form "label::resourceId"; menuAdapter splits them and onItemClick
	 * matches the id part.
	 */
	String[] popUpContents;
	PopupWindow popupWindowMenu;
	String lastModifiedDate = null;

	/**
	 * Stores the picked date in the year, month and day fields, where month is zero-based as in
	 * Calendar, so that saving and reopening the picker use it.
	 */
	private DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			AddPartialPayment.this.year = year;
			AddPartialPayment.this.month = monthOfYear;
			AddPartialPayment.this.day = dayOfMonth;
			updateDate();
		}
	};

	/**
	 * Parent event id written into every saved row; it stays 0 if the extra cannot be parsed.
	 */
	long eventId = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_partial_payment);
		Intent intent = getIntent();
		// Defaults the data URI so that the query and the ContentUris.withAppendedId calls in
		// later methods always have a base URI.
		if (intent.getData() == null) {
			intent.setData(PartialPayment.CONTENT_URI);
		}
		context = this;

		TextView title = (TextView) findViewById(R.id.title);
		Utils.setTitleFont(title, context);
		title.setText(R.string.event);

		Button cart_icon = (Button) findViewById(R.id.recursive_icon);
		Button add_event_icon = (Button) findViewById(R.id.add);
		add_event_icon.setVisibility(View.GONE);
		cart_icon.setVisibility(View.GONE);
		Button back_style = (Button) findViewById(R.id.style);
		if (Preferences.getIsShownBackButton(context)) {
			back_style.setBackgroundResource(R.drawable.back);
			back_style.setVisibility(View.VISIBLE);
			back_style.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
		} else {
			back_style.setVisibility(View.GONE);
		}

		// handle EVENT_ID
		if (intent.hasExtra(PartialPayment.EVENT_ID)) {
			// The extra is a string, so it is parsed here; finish() only schedules closing, and
			// the rest of onCreate still runs.
			try {
				eventId = Long.parseLong(intent
						.getStringExtra(PartialPayment.EVENT_ID));
			} catch (Exception nfe) {
				nfe.printStackTrace();
				finish();
			}
		} else {
			finish();
		}

		decimalSeparator = ""
				+ new DecimalFormatSymbols().getDecimalSeparator();
		date = (EditText) findViewById(R.id.event_date);
		amount = (EditText) findViewById(R.id.amount);
		amountIcon = (ImageView) findViewById(R.id.amount_icon);
		amountIcon.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showCalculator();
			}
		});
		description = (EditText) findViewById(R.id.description);
		save = (Button) findViewById(R.id.save);
		cancel = (Button) findViewById(R.id.cancel);

		// Starts the date at today; these values are replaced when an existing row is loaded
		// below.
		final Calendar calendar = Calendar.getInstance();
		year = calendar.get(Calendar.YEAR);
		month = calendar.get(Calendar.MONTH);
		day = calendar.get(Calendar.DAY_OF_MONTH);

		// An _ID extra means edit mode; if the query returns no row, the screen stays in insert
		// mode.
		if (intent.hasExtra(BaseColumns._ID)) {
			String where = BaseColumns._ID + " = ?";
			String[] whereArgs = new String[] { getIntent().getStringExtra(
					BaseColumns._ID) };
			Cursor partialPaymentCursor = context.getContentResolver().query(
					getIntent().getData(), PartialPaymentList.PROJECTION,
					where, whereArgs, PartialPayment.DEFAULT_SORT_ORDER);
			startManagingCursor(partialPaymentCursor);
			if (partialPaymentCursor.getCount() > 0) {
				partialPaymentCursor.moveToFirst();
				is_update = true;

				PartialPaymentId = partialPaymentCursor.getLong(partialPaymentCursor
						.getColumnIndex(BaseColumns._ID));

				long paidDate = partialPaymentCursor.getLong(partialPaymentCursor
						.getColumnIndex(PartialPayment.PAID_DATE));
				// Decodes the stored long date into the separate year, month and day fields.
				DateSerializer serializer = new DateSerializer(paidDate);

				year = serializer.getYear();
				month = serializer.getMonth();
				day = serializer.getDay();
				double currentAmount = partialPaymentCursor
						.getDouble(partialPaymentCursor
								.getColumnIndex(PartialPayment.AMOUNT));
				String amountStr = "";
				// The "###.###" pattern keeps at most three fraction digits and drops trailing
				// zeros, so 12.50 becomes "12.5" and 3.0 becomes "3" before the dot is swapped for
				// the locale separator.
				amountStr += new DecimalFormat("###.###").format(currentAmount);
				amount.setText(amountStr.replace(".", decimalSeparator));
				description
						.setText(partialPaymentCursor.getString(partialPaymentCursor
								.getColumnIndex(PartialPayment.DESCRIPTION)));

				lastModifiedDate = partialPaymentCursor
						.getString(partialPaymentCursor
								.getColumnIndex(PartialPayment.MODIFIED_DATE));
			}
		}

		date.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				DatePickerDialog datePickerDialog = new DatePickerDialog(
						context, dateSetListener, year, month, day);
				datePickerDialog.setTitle(R.string.event_date);
				datePickerDialog.show();
			}
		});

		save.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				// The screen closes only when savePartialPayment returns true, so an invalid
				// amount leaves the entered data in place.
				if (savePartialPayment()) {
					finish();
				}
			}
		});

		cancel.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		// Shows the initial date, either today or the loaded paid date.
		updateDate();
		// Only edit mode gets the overflow button; its single entry pairs the delete label with
		// the numeric resource id after "::" so onItemClick can recognise it.
		if (is_update == true) {
			List<String> array = new ArrayList<String>();
			array.add(getString(R.string.menu_delete) + "::"
					+ R.string.menu_delete);
			popUpContents = new String[array.size()];
			array.toArray(popUpContents);
			popupWindowMenu = popupWindowMenu();
			Button add = (Button) findViewById(R.id.add);
			add.setBackgroundResource(R.drawable.ic_action_overflow);
			add.setVisibility(View.VISIBLE);
			add.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					popupWindowMenu.showAsDropDown(v, -1, 0);
				}
			});
		}
	}

	/**
	 * Hands the current amount, converted to dot form, to the calculator; the result comes back
	 * through onActivityResult under CALC_REQUEST.
	 */
	private void showCalculator() {
		Intent intent = new Intent(context, Calculator.class);
		intent.putExtra(Utils.CALC_FROM_PAYMENT, 1);
		if (amount.getText().toString().length() > 0) {
			intent.putExtra(PartialPayment.AMOUNT, amount.getText().toString()
					.replace(decimalSeparator, "."));
		}
		startActivityForResult(intent, Utils.CALC_REQUEST);
	}

	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		// Only a calculator reply with CALC_RESPONSE replaces the amount, and its dot-form "value"
		// extra is converted back to the locale separator.
		if (requestCode == Utils.CALC_REQUEST
				&& resultCode == Utils.CALC_RESPONSE) {
			String res = (String) intent.getExtras().get("value");
			res = res.replace(".", decimalSeparator);
			amount.setText(res);
		}
	}

	/**
	 * Shows the day, the month's short name from Utils and the year, separated by two spaces each.
	 */
	private void updateDate() {
		String monthString = Utils.getMonthShortName(month, context);
		String dateString = day + "  " + monthString + "  " + year;
		date.setText(dateString);
	}

	/**
	 * Returns false only when the amount cannot be parsed, and returns true after an insert or
	 * update. A blank field is saved as "0". With a comma separator, "12,5" becomes "12.5", which
	 * parses and is stored as that text.
	 */
	private boolean savePartialPayment() {
		DateSerializer serializer = new DateSerializer();

		ContentValues contentValues = new ContentValues();
		String amountStr = amount.getText().toString();
		if (amountStr.trim().equals(""))
			amountStr = "0";
		amountStr = amountStr.replace(decimalSeparator, ".");
		try {
			// validates the amount; the string itself is stored
			Double.parseDouble(amountStr);
			contentValues.put(PartialPayment.AMOUNT, amountStr);
		} catch (Exception nfe) {
			Toast.makeText(context, R.string.invalid_amount,
					Toast.LENGTH_SHORT).show();
			return false;
		}

		contentValues.put(PartialPayment.EVENT_ID, eventId);
		// The paid date is built from the picked fields, with both trailing constructor arguments
		// set to 0.
		DateSerializer dateSerializer = new DateSerializer(year, month, day, 0,
				0);
		contentValues.put(PartialPayment.PAID_DATE,
				dateSerializer.getSerializedDate());
		contentValues.put(PartialPayment.DESCRIPTION, description.getText().toString().trim());

		// An update keeps the payment's original creation date.
		if (is_update == false)
			contentValues.put(PartialPayment.CREATED_DATE,
					serializer.getSerializedDate());

		// New payments go to the base content URI; edits go to the row URI built from
		// PartialPaymentId.
		if (is_update == false) {
			getContentResolver().insert(
					PartialPayment.CONTENT_URI, contentValues);
		} else {
			// update
			Uri uri = ContentUris.withAppendedId(getIntent().getData(),
					PartialPaymentId);
			getContentResolver().update(uri, contentValues, null, null);
		}
		updateWidget();

		return true;
	}

	/**
	 * Broadcasts an APPWIDGET_UPDATE to WidgetProvider that carries the ids of all its placed
	 * widgets, so they redraw after the data changes.
	 */
	void updateWidget() {
		Intent intent = new Intent(this, WidgetProvider.class);
		intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
		int ids[] = AppWidgetManager.getInstance(getApplication())
				.getAppWidgetIds(
						new ComponentName(getApplication(),
								WidgetProvider.class));
		intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);
		sendBroadcast(intent);
	}

	protected void onPause() {
		super.onPause();
		// Runs on every pause, including when the user leaves without saving.
		Utils.updateAutoPayEvents(getBaseContext());
	}

	/**
	 * Hides delete in insert mode and always hides share, then returns the result of
	 * onPrepareOptionsMenu.
	 */
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.clear();
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.event_option_menu, menu);
		Intent intent = new Intent(null, getIntent().getData());
		intent.addCategory(Intent.CATEGORY_ALTERNATIVE);
		menu.addIntentOptions(Menu.CATEGORY_ALTERNATIVE, 0, 0,
				new ComponentName(this, AddEvent.class), null, intent, 0, null);

		if (is_update == false) {
			MenuItem menuItem = menu.findItem(R.id.menu_delete);
			menuItem.setEnabled(false);
			menuItem.setVisible(false);
		}

		MenuItem menuItem = menu.findItem(R.id.menu_share);
		menuItem.setEnabled(false);
		menuItem.setVisible(false);

		return super.onPrepareOptionsMenu(menu);
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		Uri uri = ContentUris.withAppendedId(getIntent().getData(),
				PartialPaymentId);
		switch (item.getItemId()) {
		case R.id.menu_cancel:
			finish();
			return true;
		case R.id.menu_save:
			// Goes through the save button so the menu path uses the same validation and finish
			// logic.
			save.performClick();
			return true;
		case R.id.menu_delete:
			getContentResolver().delete(uri, null, null);
			updateWidget();
			finish();
			return true;

		}
		return super.onOptionsItemSelected(item);
	}

	public PopupWindow popupWindowMenu() {
		PopupWindow popupWindow = new PopupWindow(this);
		ListView listViewMenu = new ListView(this);
		listViewMenu.setAdapter(menuAdapter(popUpContents));
		listViewMenu.setScrollingCacheEnabled(false);
		listViewMenu.setOnItemClickListener(this);
		popupWindow.setFocusable(true);
		popupWindow.setWidth(Utils.getDipsFromPixel(160, getBaseContext()));
		popupWindow.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
		popupWindow.setContentView(listViewMenu);
		return popupWindow;
	}

	/**
	 * Each entry is split at "::": the first part becomes the visible text and the second becomes
	 * the view's tag, which onItemClick reads back.
	 */
	private ArrayAdapter<String> menuAdapter(String menuArray[]) {
		return new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_1, menuArray) {
			public View getView(int position, View convertView, ViewGroup parent) {
				String[] menuString = (getItem(position)).split("::");
				TextView textViewItem = new TextView(AddPartialPayment.this);
				textViewItem.setText(menuString[0]);
				textViewItem.setTag(menuString[1]);
				textViewItem.setTextSize(20f);
				textViewItem.setPadding(10, 10, 10, 10);
				textViewItem.setTextColor(Color.WHITE);

				return textViewItem;
			}
		};
	}

	@Override
	public void onItemClick(AdapterView<?> listView, View itemView, int position,
			long id) {
		// The clicked view was created with this activity as its context, so the cast yields the
		// activity that owns the popup.
		AddPartialPayment parentActivity = (AddPartialPayment) itemView.getContext();

		Animation fadeInAnimation = AnimationUtils.loadAnimation(itemView
				.getContext(), android.R.anim.fade_in);
		fadeInAnimation.setDuration(10);
		itemView.startAnimation(fadeInAnimation);
		parentActivity.popupWindowMenu.dismiss();
		// Turns the tag text back into the resource id stored in popUpContents and compares it
		// with the delete string's id.
		int selectedId = Integer.parseInt(((TextView) itemView).getTag()
				.toString());
		if (selectedId == R.string.menu_delete) {
			Uri uri = ContentUris.withAppendedId(getIntent().getData(),
					PartialPaymentId);
			getContentResolver().delete(uri, null, null);
			updateWidget();
			finish();

		}

	}
}
