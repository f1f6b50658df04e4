package com.quavivia.android.bills.trail;

import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.BaseColumns;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.quavivia.android.bills.trail.add.AddRecursiveEvent;
import com.quavivia.android.bills.trail.add.AddTemplate;
import com.quavivia.android.bills.trail.db.RecursiveEvent;

/**
 * Lists every recurring event and opens it for editing on click; a long press offers delete, edit
 * and alternative actions for the row.
 */
public class RecursiveList extends Activity {
	private SimpleCursorAdapter adapter;
	private ListView listView;
	AdView mAdView;
	Button addEvent;

	/**
	 * The index in each trailing comment is the column's position in query results, so inserting
	 * or reordering a column shifts the index of every later one.
	 */
	public static final String[] PROJECTION = new String[] {
			BaseColumns._ID, // 0
			RecursiveEvent.TITLE, // 1
			RecursiveEvent.AMOUNT, // 2
			RecursiveEvent.EVENT_DATE,// 3
			RecursiveEvent.CATERGORY_ID,// 4
			RecursiveEvent.RECURSIVE_END_DATE,// 5
			RecursiveEvent.RECURSIVE_TYPE,// 6
			RecursiveEvent.TYPE,// 7
			RecursiveEvent.REMIND_BEFORE,// 8
			RecursiveEvent.REMINDER_DATE,// 9
			RecursiveEvent.RECURSIVE_IS_REMIND,// 10
			RecursiveEvent.DESCRIPTION,// 11
			RecursiveEvent.IS_AUTO_PAY,// 12
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.list_layout);
		MobileAds.initialize(getBaseContext(), new OnInitializationCompleteListener() {
			@Override
			public void onInitializationComplete(InitializationStatus initializationStatus) {
			}
		});
		// Ad setup is wrapped so a missing ad view or an ads failure cannot stop the rest of the
		// screen from being built.
		try {
			mAdView = (AdView) findViewById(R.id.adView);
			// The ad view stays hidden until an ad actually loads, so a failed load takes no
			// space.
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

		// The intent data is the base URI that the context menu appends row ids to, so it must be
		// set before any menu is built.
		final Intent intent = getIntent();

		// If no data was given in the intent (because we were started
		// as a MAIN activity), then use our default content provider.
		if (intent.getData() == null) {
			intent.setData(RecursiveEvent.CONTENT_URI);
		}

		TextView title = (TextView) findViewById(R.id.title);
		Utils.setTitleFont(title, RecursiveList.this);

		title.setText(R.string.recursive_event);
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

		listView = (ListView) findViewById(R.id.list);
		addEvent = (Button) findViewById(R.id.add_to_list);
		addEvent.setText(R.string.add_event);

		String[] cols = new String[] { RecursiveEvent.TITLE };
		int[] to = new int[] { android.R.id.text1, android.R.id.text2 };
		// A managed query lets the activity deactivate and requery the cursor along with its own
		// lifecycle.
		Cursor cursor = managedQuery(RecursiveEvent.CONTENT_URI, PROJECTION, null, null,
				RecursiveEvent.DEFAULT_SORT_ORDER);
		adapter = new SimpleCursorAdapterRecursiveEventList(this, // Context.
				R.layout.list_item, // Specify the row template to use.
				cursor, // Pass in the cursor to bind to.
				cols, // Array of cursor columns to bind to.
				to); // Parallel array of which template objects to bind to
						// those columns.

		listView.setAdapter(adapter);
		ColorDrawable sage = new ColorDrawable(getResources().getColor(R.color.list_divider));
		listView.setDivider(sage);
		listView.setDividerHeight(Utils.getDipsFromPixel(8, getBaseContext()));

		// On Click interface.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView parent, View v, int position, long id) {
				Intent addEventIntent = new Intent(getBaseContext(), AddTemplate.class);
				addEventIntent.putExtra(BaseColumns._ID, id + "");
				startActivity(addEventIntent);
			}
		});

		listView.setOnCreateContextMenuListener(this);

		// A click opens the row in AddRecursiveEvent for editing, passing its id as a string extra
		// under _ID.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		// Click to edit a bill.
		{
			@Override
			public void onItemClick(AdapterView parent, View v, int position, long id) {
				Intent addEventIntent = new Intent(getBaseContext(), AddRecursiveEvent.class);
				addEventIntent.putExtra(BaseColumns._ID, id + "");
				startActivity(addEventIntent);
			}
		});

		// Starting AddRecursiveEvent without an _ID extra is how a new recurring event is created.
		addEvent.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				Intent addEventIntent = new Intent(getBaseContext(), AddRecursiveEvent.class);
				startActivity(addEventIntent);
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
		AdapterView.AdapterContextMenuInfo info;
		// Only list rows supply AdapterContextMenuInfo; for any other view no menu is built.
		try {
			info = (AdapterView.AdapterContextMenuInfo) menuInfo;

		} catch (ClassCastException e) {
			return;
		}

		getMenuInflater().inflate(R.menu.list_context_menu, menu);

		// Activities that declare CATEGORY_ALTERNATIVE for this row's URI are appended as extra
		// menu items.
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
	 * Builds the URI of the selected entry and deletes or edits it depending
	 * on the chosen item.
	 * </p>
	 * {@inheritDoc}
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo info;
		try {
			// Returning false for other menu info lets the menu system keep looking for a handler.
			info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		} catch (ClassCastException e) {
			return false;
		}

		// Gives the base URI with the row id appended, for example ".../5" for id 5, so delete
		// touches only that row.
		Uri eventUri = ContentUris.withAppendedId(getIntent().getData(), info.id);

		switch (item.getItemId()) {
		case R.id.context_delete: // Delete the event.
			getContentResolver().delete(eventUri, null, null);

			return true;
		case R.id.context_edit:
			// Must convert id to a string.
			Intent addEventIntent = new Intent(getBaseContext(), AddRecursiveEvent.class);
			addEventIntent.putExtra(BaseColumns._ID, info.id + "");
			startActivity(addEventIntent);
			return true;
		}

		// Items this switch does not handle, such as the alternative actions, fall through to the
		// default handling.
		return super.onContextItemSelected(item);
	}

	private static final int COLUMN_INDEX_NAME = 1;
	private static final int COLUMN_INDEX_DATE = 2;
	private static final int COLUMN_INDEX_COLOR = 3;
}
