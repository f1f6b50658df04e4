/*
 * Shows every category from the category content provider in a list and sends the user to the
 * AddCategory screen to add or edit one. A row tap opens that category for editing. A long press
 * opens a context menu with three actions: view the category's bills, edit it, or delete it. Both
 * the context menu and the delete action build item URIs from the intent's data, which onCreate
 * sets to Category.CONTENT_URI when the launching intent has none. An ad banner stays hidden until
 * an ad actually loads.
 */
package com.quavivia.android.bills.trail;

import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.quavivia.android.bills.trail.add.AddCategory;
import com.quavivia.android.bills.trail.db.Category;
import com.quavivia.android.bills.trail.db.Event;

public class CategoryList extends Activity
{
	private ListView listView;
	private SimpleCursorAdapter adapter;
	Button addCategory;
	/**
	 * CursorAdapter needs a column named _id, so it comes first; its value is the id that the
	 * click and context-menu handlers receive.
	 */
	public static final String[] PROJECTION = new String[] { "_id",
            Category.CATERGORY_NAME, Category.CREATED_DATE, Category.COLOR, Category.CATERGORY_DESCRIPTION,
            Category.CATERGORY_TYPE };

    /**
     * These indexes are positions in PROJECTION: 0 is _id, 1 is the name, 2 the created date and 3
     * the color.
     */
    private static final int COLUMN_INDEX_NAME = 1;
    private static final int COLUMN_INDEX_DATE = 2;
    private static final int COLUMN_INDEX_COLOR = 3;
	AdView mAdView;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.list_layout);

		// The initialization callback is empty, so the ad request below does not wait for it.
		MobileAds.initialize(getBaseContext(), new OnInitializationCompleteListener() {
			@Override
			public void onInitializationComplete(InitializationStatus initializationStatus) {
			}
		});

		// Any exception while setting up the banner is printed and swallowed, so the category list
		// still appears without ads.
		try{
			//adView
			mAdView = findViewById(R.id.adView);
			// The banner stays hidden until onAdLoaded shows it, and a failed load keeps it
			// hidden, so no empty ad space appears.
			mAdView.setVisibility(View.GONE);
			mAdView.setAdListener(new AdListener(){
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
		}
		catch(Exception e){e.printStackTrace();}

		final Intent intent = getIntent();
        // The context-menu handlers append row ids to this data URI, so it must be set before any
        // long press.
        if (intent.getData() == null) {
            intent.setData(Category.CONTENT_URI);
        }
        
		TextView title = (TextView) findViewById(R.id.title);
		Utils.setTitleFont(title, this);
        title.setText(R.string.category);

		Button mRecurringIcon = (Button) findViewById(R.id.recursive_icon);
		Button add = (Button) findViewById(R.id.add);
		add.setVisibility(View.GONE);
		mRecurringIcon.setVisibility(View.GONE);
		Button backImageButton = (Button) findViewById(R.id.style);
		// The back button is shown only when the preference allows it; tapping it finishes this
		// activity and returns to the previous screen.
		if(Preferences.getIsShownBackButton(getBaseContext())){
			backImageButton.setBackgroundResource(R.drawable.back);
			backImageButton.setVisibility(View.VISIBLE);
			backImageButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					finish();

				}
			});
		}
		else
			backImageButton.setVisibility(View.GONE);
		
		listView = (ListView) findViewById(R.id.list);

		addCategory = (Button) findViewById(R.id.add_to_list);
		addCategory.setText(R.string.add_category);

		// The names of the cursor columns to display in the view.
        String[] dataColumns = { Category.CATERGORY_NAME } ;
        
        // Creates the backing cursor for the ListView.
        Cursor cursor = managedQuery( Category.CONTENT_URI, PROJECTION, null, null, Category.DEFAULT_SORT_ORDER);
        
        // Map from DB->UI
        adapter = new SimpleCursorAdapterCategoryList(
                this, R.layout.list_item, cursor, dataColumns, new int[]{android.R.id.text1, android.R.id.text2});

        listView.setAdapter(adapter);

		ColorDrawable list_divider_color = new ColorDrawable (getResources().getColor(R.color.list_divider));
		listView.setDivider(list_divider_color);
		listView.setDividerHeight(Utils.getDipsFromPixel(8, getBaseContext()));
		
		// Registering the activity means a long press on a row calls onCreateContextMenu below.
		listView.setOnCreateContextMenuListener(this);
		
		listView.setOnItemClickListener(new ListView.OnItemClickListener() {

			public void onItemClick(AdapterView parent, View v, int position,
					long id) {
				
				// The row id is passed as a string extra, so id 7 arrives as "7" under the key
				// "_id".
				Intent intent = new Intent(getBaseContext(), AddCategory.class);
				
				intent.putExtra("_id", ""+id);
				
				startActivity(intent);
				
			}
			
			
		});
        
		// With no "_id" extra, AddCategory is opened for a new category.
		addCategory.setOnClickListener(new View.OnClickListener() {


			public void onClick(View v) {
					
				Intent intent = new Intent(getBaseContext(), AddCategory.class);
				
				startActivity(intent);
				
			}
		});
		
	}

	/**
	 * Inflates the shared list context menu and adds entries from other activities for the pressed
	 * row. It also forces the bills entry visible, since this screen offers it.
	 */
	@Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {

        AdapterView.AdapterContextMenuInfo info;
    
        // Tries to get the position of the item in the ListView that was long-pressed.
        try {

            // Casts the incoming data object into the type for AdapterView objects.
            info = (AdapterView.AdapterContextMenuInfo) menuInfo;

        } catch (ClassCastException e) {

            // If the menu object can't be cast, no menu is shown.
            return;
        }
        
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.list_context_menu, menu);

        // Appends the row id to the list URI, so id 5 gives the category URI followed by "/5".
        Intent intent = new Intent(null, Uri.withAppendedPath(getIntent().getData(), 
                Integer.toString((int) info.id)));
        	        
        intent.addCategory(Intent.CATEGORY_ALTERNATIVE);

        // Adds one menu entry for each activity that handles this item URI in the alternative
        // category.
        menu.addIntentOptions(Menu.CATEGORY_ALTERNATIVE, 0, 0,
        		new ComponentName(this, ListStyle.class), null, intent, 0, null);
        
        MenuItem item = menu.findItem(R.id.context_bills);
        item.setVisible(true);

    }

	/**
	 * Dispatches the chosen context action for the long-pressed row, using its _id from the menu
	 * info.
	 */
	public boolean onContextItemSelected(MenuItem item)
	{

		AdapterView.AdapterContextMenuInfo info;
		try
		{
			info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		}
		catch (ClassCastException e)
		{
			return false;
		}

		// Built for each action but used only by the delete branch.
		Uri noteUri = ContentUris.withAppendedId(getIntent().getData(), info.id);

		Intent intent;
		switch (item.getItemId())
		{
		case R.id.context_bills:
			
			intent = new Intent(getBaseContext(), ViewBills.class);
			
			// The category id goes to ViewBills as a string under the event's category-id key.
			intent.putExtra(Event.CATERGORY_ID, "" + info.id);
			
			startActivity(intent);
	
			return true;
		case R.id.context_edit:

			intent = new Intent(getBaseContext(), AddCategory.class);
			intent.putExtra("_id", "" + info.id);
			
			startActivity(intent);
	
			return true;
		case R.id.context_delete:
			
			// Queries every category at the list URI with no filter, so the count is the total
			// number of categories.
			Cursor c = managedQuery(getIntent().getData(), PROJECTION, null, null, Category.DEFAULT_SORT_ORDER);
						
			// Deletion is refused when exactly one category exists, so at least one always
			// remains; with 3 categories the delete goes through.
			if(c.getCount() == 1){
				Toast.makeText(getBaseContext(), R.string.delete_error_only_one_category, Toast.LENGTH_SHORT).show();
				
				return true;
			}
			else
			{
				getContentResolver().delete(noteUri, null, null);
				
				return true;
			}
		default:
	
			// Other items, including those added by addIntentOptions, go to the default handling.
			return super.onContextItemSelected(item);
		}

	}
}
