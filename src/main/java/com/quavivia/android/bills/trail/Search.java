/*
 * Runs a live search over bill events. Each change to the search box builds a LIKE filter on title
 * and description, runs a new managed query against the intent's content URI, and swaps the result
 * into the list adapter, updating the match count and the no-result notice. Tapping a row, or
 * choosing edit from the long-press menu, opens AddEvent with the row id as a string extra. Delete
 * removes the row, sets the search text again so the query re-runs, and broadcasts a widget
 * update.
 */
package com.quavivia.android.bills.trail;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.BaseColumns;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.quavivia.android.bills.trail.add.AddEvent;
import com.quavivia.android.bills.trail.db.Event;

public class Search extends Activity {
	/**
	 * Holds the current result cursor; every keystroke replaces it through changeCursor.
	 */
	private SimpleCursorAdapter adapter;
	ListView listView;
	TextView searchCount, noEvent;
	ImageView clearSearchBox;
	EditText searchEditText;
	AdView mAdView;
	/**
	 * Read in onCreate and again in onResume, so a setting changed on another screen applies from
	 * the next keystroke after returning.
	 */
	Boolean isHidePaidBills;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search);
		// The completion callback is empty, and the ad request below does not wait for it.
		MobileAds.initialize(getBaseContext(), new OnInitializationCompleteListener() {
			@Override
			public void onInitializationComplete(InitializationStatus initializationStatus) {
			}
		});
		// The banner stays GONE until a load succeeds; any exception while setting up the ad is
		// only printed, and the rest of the screen is still built.
		try {
			mAdView = (AdView) findViewById(R.id.adView);
			mAdView.setVisibility(View.GONE);
			mAdView.setAdListener(new AdListener() {
				@Override
				public void onAdLoaded() {
					mAdView.setVisibility(View.VISIBLE);
				}

				public void onAdFailedToLoad(int errorCode) {
					mAdView.setVisibility(View.GONE);
				}
			});
			AdRequest adRequest = new AdRequest.Builder().build();
			mAdView.loadAd(adRequest);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Later queries and context-menu URIs all read getIntent().getData(), so they depend on
		// the default set here.
		final Intent intent = getIntent();

		// If no data was given in the intent (because we were started
		// as a MAIN activity), then use our default content provider.
		if (intent.getData() == null) {
			intent.setData(Event.CONTENT_URI);
		}

		TextView title = (TextView) findViewById(R.id.title);

		Utils.setTitleFont(title, Search.this);

		title.setText(R.string.search);
		Button titleIcon = (Button) findViewById(R.id.recursive_icon);

		Button addButton = (Button) findViewById(R.id.add);
		addButton.setVisibility(View.GONE);
		titleIcon.setVisibility(View.GONE);

		Button back = (Button) findViewById(R.id.style);
		if (Preferences.getIsShownBackButton(getBaseContext())) {
			back.setBackgroundResource(R.drawable.back);
			back.setVisibility(View.VISIBLE);
			back.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					finish();
				}

			});
		} else {
			back.setVisibility(View.GONE);
		}

		isHidePaidBills = Preferences.getIsHideCompleted(getBaseContext());

		noEvent = (TextView) findViewById(R.id.no_event);
		searchCount = (TextView) findViewById(R.id.search_count);
		searchEditText = (EditText) findViewById(R.id.search);
		clearSearchBox = (ImageView) findViewById(R.id.clear_search_box);
		listView = (ListView) findViewById(R.id.event_list);

		// The columns we want to show
		String[] cols = new String[] { Event.TITLE

		};

		// The view IDs that will display the cols.
		int[] to = new int[] { android.R.id.text1, android.R.id.text2 };

		// The selection "_id = -1" matches no row, so the list starts empty until text is typed;
		// the columns come from CalendarStyle.PROJECTION.
		Cursor cursor = managedQuery(Event.CONTENT_URI, CalendarStyle.PROJECTION, "_id = -1", null,
				Event.DEFAULT_SORT_ORDER);
		cursor.moveToFirst();
		adapter = new SimpleCursorAdapterEventList(this, // Context.
				R.layout.list_item, // Specify the row template to use.
				cursor, // Pass in the cursor to bind to.
				true, true, cols, // Array of cursor columns to bind to.
				to); // Parallel array of which template objects to bind to
						// those columns.

		listView.setAdapter(adapter);
		listView.setBackgroundColor(Color.rgb(255, 255, 255));
		ColorDrawable sage = new ColorDrawable(getResources().getColor(R.color.list_divider));
		listView.setDivider(sage);
		// This value is in raw pixels, not converted from dips.
		listView.setDividerHeight(1);

		// On Click interface.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView parent, View v, int position, long id) {
				Intent addEventIntent = new Intent(getBaseContext(), AddEvent.class);
				addEventIntent.putExtra(BaseColumns._ID, id + "");
				startActivity(addEventIntent);
			}
		});

		// Registering the activity makes a long-press call onCreateContextMenu below.
		listView.setOnCreateContextMenuListener(this);

		searchEditText.addTextChangedListener(new TextWatcher() {

			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Empty text hides the clear icon, the notice and the count, but the query below
				// still runs, with the match-nothing selection.
				if (searchEditText.getText().toString().equals("")) {
					clearSearchBox.setVisibility(View.GONE);
					noEvent.setVisibility(View.GONE);
					searchCount.setText("");
				} else {
					clearSearchBox.setVisibility(View.VISIBLE);
				}

				// The size is taken before trimming, so input of three spaces has size 3 and trims
				// to "", giving LIKE '%%', which matches every row whose title or description is
				// not null.
				int size = searchEditText.getText().length();
				String searchText = searchEditText.getText().toString();
				String selection = "";
				if (size > 0) {
					searchText = searchText.trim();
					// Doubling single quotes keeps the text inside the SQL string literal: Joe's
					// becomes Joe''s. A % or _ typed by the user still acts as a LIKE wildcard.
					searchText = searchText.replaceAll("'", "''");
					selection = " ( " + Event.TITLE + " LIKE '%" + searchText + "%' OR " + Event.DESCRIPTION + " LIKE '%" + searchText
							+ "%' ) ";

					// With hiding on, rows whose status is 1 are left out of the matches.
					if (isHidePaidBills)
						selection += " AND " + Event.STATUS + " != 1";
				} else
					selection = "_id = -1";

				// Run a query for the new bills.
				Cursor oldcursor = adapter.getCursor();
				// The old cursor is released from activity management before the new managed
				// query, and changeCursor below then closes it, so only the live cursor stays
				// managed.
				stopManagingCursor(oldcursor);

				Cursor c = managedQuery(getIntent().getData(), CalendarStyle.PROJECTION, selection, null,
						Event.DEFAULT_SORT_ORDER);
				// With no rows, the notice and the "no events" text appear only for non-empty
				// input; for empty input the count keeps the "" set above.
				if (c.getCount() == 0) {

					if (size > 0) {
						noEvent.setVisibility(View.VISIBLE);
						// Display count.
						count = c.getCount();
						if (count == 0)
							searchCount.setText("" + Search.this.getResources().getString(
									R.string.no_events));
						else if (count == 1)
							searchCount.setText(count
									+ " "
									+ Search.this.getResources()
										.getString(R.string.event));
						else if (count > 1)
							searchCount.setText(count
									+ " "
									+ Search.this.getResources()
										.getString(R.string.events));
					}

				} else {

					// Example: 1 row shows "1 " plus the singular event string, and 5 rows show "5
					// " plus the plural string.
					noEvent.setVisibility(View.GONE);

					// Display count.
					count = c.getCount();
					if (count == 0)
						searchCount.setText("" + Search.this.getResources().getString(R.string.no_events));
					else if (count == 1)
						searchCount.setText(count
								+ " "
								+ Search.this.getResources()
									.getString(R.string.event));
					else if (count > 1)
						searchCount.setText(count
								+ " "
								+ Search.this.getResources()
									.getString(R.string.events));
				}

				// changeCursor closes the previous cursor and binds the new one.
				adapter.changeCursor(c);
				adapter.notifyDataSetChanged();

			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void afterTextChanged(Editable s) {
			}

		});

		// Setting "" fires onTextChanged, which resets the list to the empty query.
		clearSearchBox.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				clearSearchBox.setVisibility(View.GONE);
				searchEditText.setText("");
				searchCount.setText("");
			}
		});
	}

	/**
	 * Called when the user long-clicks on an item in the list.
	 * <p>
	 * Inflates the context menu and appends the alternative actions offered
	 * for the long-clicked entry.
	 * </p>
	 * {@inheritDoc}
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		// If the menu info is not an adapter row's, no menu is shown.
		AdapterView.AdapterContextMenuInfo info;
		try {
			info = (AdapterView.AdapterContextMenuInfo) menuInfo;

		} catch (ClassCastException e) {
			return;
		}

		getMenuInflater().inflate(R.menu.list_context_menu, menu);

		// Adds the activities that accept CATEGORY_ALTERNATIVE for this row's URI; for id 42 the
		// URI is the intent's data URI with "/42" appended.
		menu.addIntentOptions(Menu.CATEGORY_ALTERNATIVE, Menu.NONE, Menu.NONE, // Group,
																				// Item,
																				// Order
				new ComponentName(this, ListStyle.class), // Style menu option
															// calls ListStyle.
				null, // No specifics.

				(new Intent(null, Uri.withAppendedPath(getIntent().getData(), Integer
					.toString((int) info.id)))).addCategory(Intent.CATEGORY_ALTERNATIVE), // Add
																							// specifics
																							// for
																							// this
																							// entry.
				Menu.NONE, // No flags.
				null); // No items specifically instantiated.

	}

	/**
	 * Called when the user clicks on a context menu item.
	 * <p>
	 * Builds the URI of the selected event and deletes or edits it depending
	 * on the chosen item.
	 * </p>
	 * {@inheritDoc}
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo info;
		try {
			info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		} catch (ClassCastException e) {
			// Returning false leaves the selection unhandled.
			return false;
		}

		// This is the same row URI form used for the alternatives above.
		Uri eventUri = ContentUris.withAppendedId(getIntent().getData(), info.id);

		switch (item.getItemId()) {
		case R.id.context_delete: // Delete the event.
			getContentResolver().delete(eventUri, null, null);
			// Searching again brings the count in line with the rows left.
			searchEditText.setText(searchEditText.getText().toString());
			// Home-screen widgets are told to redraw, because the deleted event may be among the
			// rows they show.
			updateWidget();
			return true;
		case R.id.context_edit:
			// Must convert id to a string.
			Intent addEventIntent = new Intent(getBaseContext(), AddEvent.class);
			addEventIntent.putExtra(BaseColumns._ID, info.id + "");
			startActivity(addEventIntent);
			return true;
		}

		return super.onContextItemSelected(item);
	}

	/**
	 * Broadcasts ACTION_APPWIDGET_UPDATE to WidgetProvider with every widget id currently placed
	 * for it.
	 */
	void updateWidget() {
		Intent intent = new Intent(Search.this, WidgetProvider.class);
		intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
		int[] ids = AppWidgetManager.getInstance(getApplication()).getAppWidgetIds(
				new ComponentName(getApplication(), WidgetProvider.class));
		intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);
		sendBroadcast(intent);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Clearing first, then inflating again, keeps the alternative items from piling up each
		// time the menu is prepared.
		menu.clear();

		getMenuInflater().inflate(R.menu.main_options_menu, menu);

		Intent intent = new Intent(null, getIntent().getData());
		intent.addCategory(Intent.CATEGORY_ALTERNATIVE);
		menu.addIntentOptions(Menu.CATEGORY_ALTERNATIVE, Menu.NONE, Menu.NONE, new ComponentName(this,
				CalendarStyle.class), null, intent, Menu.NONE, null);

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

		// The today and go-to items are hidden on this screen.
		MenuItem item = menu.findItem(R.id.menu_today);
		item.setEnabled(false);
		item.setVisible(false);

		MenuItem itemr = menu.findItem(R.id.menu_goto);
		itemr.setEnabled(false);
		itemr.setVisible(false);

		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// Lock only closes this activity.
		case R.id.menu_lock:
			finish();
			return true;
		}
		// Other items go to Main.startScreen, and the base class handles them only if that returns
		// false.
		return Main.startScreen(this, item.getItemId()) || super.onOptionsItemSelected(item);
	}

	@Override
	protected void onResume() {
		super.onResume();
		isHidePaidBills = Preferences.getIsHideCompleted(getBaseContext());
	}

}
