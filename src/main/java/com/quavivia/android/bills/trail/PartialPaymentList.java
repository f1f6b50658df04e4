/*
 * Lists the partial payments recorded for one event. The event id arrives as a string extra under
 * PartialPayment.EVENT_ID, and the activity finishes if the id is absent or does not parse. Rows
 * come from a query on the partial-payment content URI filtered by that id; the activity manages
 * the cursor, and SimpleCursorAdapterPartialPaymentList binds it to the list. Tapping a row,
 * choosing edit in the context menu, or pressing the add button all start AddPartialPayment with
 * the event id and title. Only the row actions also pass the row's _id. Delete removes the row
 * through the content resolver and broadcasts a widget update.
 */
package com.quavivia.android.bills.trail;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.AdapterContextMenuInfo;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.quavivia.android.bills.trail.add.AddPartialPayment;
import com.quavivia.android.bills.trail.db.Event;
import com.quavivia.android.bills.trail.db.PartialPayment;

public class PartialPaymentList extends Activity {

	/** The columns we want from the database. */
	public static final String[] PROJECTION = new String[] {
			"_id", // 0
			PartialPayment.AMOUNT, // 1
			PartialPayment.PAID_DATE, // 2
			PartialPayment.DESCRIPTION, // 3
			PartialPayment.EVENT_ID, // 4
			PartialPayment.MODIFIED_DATE, // 5
	};

	/** The adapter which pulls the data out of the database and displays it in the view. */
	private SimpleCursorAdapter adapter;

	Context context;

	private ListView listView;

	Button addPartialPayment;
	/**
	 * The event whose payments are listed. It stays 0 when the extra is missing or fails to parse.
	 */
	long eventId = 0;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.list_layout);
		context = this;

		TextView titleTextView = (TextView) findViewById(R.id.title);
		Utils.setTitleFont(titleTextView, context);
		titleTextView.setText(R.string.partial_payment);
		Button recursiveIcon = (Button) findViewById(R.id.recursive_icon);
		Button add = (Button) findViewById(R.id.add);
		add.setVisibility(View.GONE);
		recursiveIcon.setVisibility(View.GONE);

		Button styleButton = (Button) findViewById(R.id.style);
		// The back button is shown only when the preference asks for it.
		if (Preferences.getIsShownBackButton(context)) {
			styleButton.setBackgroundResource(R.drawable.back);
			styleButton.setVisibility(View.VISIBLE);
			styleButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
		} else {
			styleButton.setVisibility(View.GONE);
		}

		Intent intent = getIntent();
		// A default data URI, which the context menu code extends with row ids.
		if (intent.getData() == null) {
			intent.setData(PartialPayment.CONTENT_URI);
		}

		listView = (ListView) findViewById(R.id.list);
		addPartialPayment = (Button) findViewById(R.id.add_to_list);
		addPartialPayment.setText(R.string.add_partial_payment);

		String[] from = new String[] {
				PartialPayment.AMOUNT
		};
		int[] to = new int[] { android.R.id.text1, android.R.id.text2 };

		if (intent.hasExtra(PartialPayment.EVENT_ID)) {
			// The id travels as a String extra, so Long.parseLong is needed. A non-numeric value
			// throws, the exception is caught, and the activity finishes.
			try {
				eventId = Long.parseLong(intent
						.getStringExtra(PartialPayment.EVENT_ID));
			} catch (Exception e) {
				e.printStackTrace();
				finish();
			}
		} else {
			finish();
		}
		if (intent.hasExtra(Event.TITLE)) {
			setTitle(intent.getStringExtra(Event.TITLE) + "");
		}

		// The id is a long, so it is concatenated into the selection without quotes.
		String SELECTION_MULTIPLE_EVENTS = PartialPayment.EVENT_ID + " = "
				+ eventId;

		ContentResolver resolver = context.getContentResolver();

		Uri uri = PartialPayment.CONTENT_URI;
		Cursor cursor = resolver.query(uri, PROJECTION,
				SELECTION_MULTIPLE_EVENTS, null,
				PartialPayment.DEFAULT_SORT_ORDER);

		// Hands the cursor's lifecycle to the activity, which deactivates, requeries and closes it
		// along with its own lifecycle.
		startManagingCursor(cursor);

		// bind the partial payments of this event to the list
		adapter = new SimpleCursorAdapterPartialPaymentList(this,
				R.layout.list_item, cursor, from, to);
		listView.setAdapter(adapter);

		OnItemClickListener mMessageClickedHandler = new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView parent, View v, int position,
					long id) {
				// The id parameter is the row's _id from the cursor. It is sent as a string so
				// AddPartialPayment opens that existing payment rather than a new one.
				Intent i = new Intent(getBaseContext(), AddPartialPayment.class);
				i.putExtra(PartialPayment.EVENT_ID, 
						PartialPaymentList.this.eventId+"");
				i.putExtra(Event.TITLE, getTitle());
				i.putExtra("_id", id+"");				
				startActivity(i);
						
			}
		};

		listView.setOnItemClickListener(mMessageClickedHandler);
		ColorDrawable divColor = new ColorDrawable(getResources().getColor(
				R.color.list_divider));
		listView.setDivider(divColor);
		listView.setDividerHeight(Utils.getDipsFromPixel(8, getBaseContext()));

		// Registers this activity for long presses, so they reach onCreateContextMenu below.
		listView.setOnCreateContextMenuListener(this);

		addPartialPayment.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(getBaseContext(), AddPartialPayment.class);
				i.putExtra(PartialPayment.EVENT_ID, 
						PartialPaymentList.this.eventId+"");
				i.putExtra(Event.TITLE, getTitle());
				startActivity(i);
			}
		});
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenuInfo menuInfo) {
		AdapterContextMenuInfo info;
		try {
			info = (AdapterContextMenuInfo) menuInfo;
		} catch (ClassCastException e) {
			// Any other menu info type means there is no list row, so no menu is built.
			return;
		}

		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.list_context_menu, menu);

		// Make sure we register a default for the menu action
		Intent intent = new Intent(null, Uri.withAppendedPath(getIntent()
				.getData(), Integer.toString((int) info.id)));
		intent.addCategory(Intent.CATEGORY_ALTERNATIVE);
		menu.addIntentOptions(Menu.CATEGORY_ALTERNATIVE, 0, 0,
				new ComponentName(this, ListStyle.class), null, intent, 0, null);

	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		AdapterContextMenuInfo info;
		try {
			info = (AdapterContextMenuInfo) item.getMenuInfo();
		} catch (ClassCastException e) {
			return false;
		}

		// Points at the chosen row by appending its id to the data URI set in onCreate.
		Uri noteUri = ContentUris.withAppendedId(getIntent().getData(), info.id);

		switch (item.getItemId()) {
		case R.id.context_delete: {
			// Delete the partial payment that the context menu is for
			getContentResolver().delete(noteUri, null, null);
			// Tells home-screen widgets to refresh after a payment is removed.
			updateWidget();
			return true;
		}

		case R.id.context_edit: {
			// Edit the partial payment that the context menu is for
			Intent i = new Intent(getBaseContext(), AddPartialPayment.class);
			i.putExtra(PartialPayment.EVENT_ID, 
					PartialPaymentList.this.eventId+"");
			i.putExtra(Event.TITLE, getTitle());
			i.putExtra("_id", info.id+"");				
			startActivity(i);
			return true;
		}
		}

		return super.onContextItemSelected(item);
	}

	/**
	 * Collects the ids of every placed WidgetProvider widget and broadcasts
	 * ACTION_APPWIDGET_UPDATE with them. When no widget is placed, the array is empty.
	 */
	void updateWidget() {
		// update the widget...
		Intent intent = new Intent(this, WidgetProvider.class);
		intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
		// send out broadcast to tell the widgets it's time to be updated...
		int[] existingAppWidgetIds = AppWidgetManager.getInstance(
				getApplication()).getAppWidgetIds(
				new ComponentName(getApplication(), WidgetProvider.class));
		intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS,
				existingAppWidgetIds);
		sendBroadcast(intent);
	}
}
