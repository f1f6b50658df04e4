/*
 * Lists every stored template by title, with an ad banner that stays hidden until an ad loads.
 * onCreate builds everything once: it loads the ad, defaults the intent data to
 * Template.CONTENT_URI, queries all templates in the default sort order into a managed cursor and
 * wires the list. Tapping a row, or choosing edit from its long-press menu, opens AddTemplate with
 * the row id as the string extra "_id", while the add button opens AddTemplate with no id. Delete
 * in the long-press menu removes the row through the content resolver, addressed by the intent's
 * data URI plus the row id.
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
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.quavivia.android.bills.trail.add.AddTemplate;
import com.quavivia.android.bills.trail.db.Template;

public class Templates extends Activity {

    /**
     * Column set passed to the query in onCreate; the comments give each column's index in this
     * order.
     */
    public static final String[] PROJECTION = new String[]{
            "_id", // 0
            Template.TITLE, // 1
            Template.EVENT_DATE, // 2
            Template.CATERGORY_ID, // 3
            Template.AMOUNT, // 4
            Template.STATUS, // 5
            Template.TYPE, // 6
            Template.REMIND_BEFORE, // 7
            Template.REMINDER_DATE, // 8
            Template.DESCRIPTION, // 9
            Template.IS_AUTO_PAY, // 10
    };

    // =============================================================================================
    // Variables declaration
    // =============================================================================================
    ListView listView;
    Button addTemplate;

    /**
     * Starts hidden and is shown only from onAdLoaded, so a failed load never leaves an empty
     * banner on screen.
     */
    AdView mAdView;

    // =============================================================================================
    // Methods declaration
    // =============================================================================================
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.list_layout);

        // Initialization is asynchronous and its listener is empty, so the ad request below is
        // issued without waiting for it to finish.
        MobileAds.initialize(getBaseContext(), new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });

        // Any exception during ad setup, for example a layout without the ad view, is printed and
        // onCreate carries on without ads.
        try {
            mAdView = (AdView) findViewById(R.id.adView);
            mAdView.setVisibility(View.GONE);
            mAdView.setAdListener(new AdListener() {

                @Override
                public void onAdLoaded() {
                    mAdView.setVisibility(View.VISIBLE);
                }

                public void onAdFailedToLoad(int errorCode) {
                    // we hide the adview when no ad could be loaded
                    mAdView.setVisibility(View.GONE);
                }

            });
            AdRequest adRequest = new AdRequest.Builder().build();
            mAdView.loadAd(adRequest);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // =============================================================================================
        // getting intent and setting the URI
        // =============================================================================================
        Intent intent = getIntent();
        // onContextItemSelected appends row ids to this data URI, so a launch without data gets
        // the template table URI as the base.
        if (intent.getData() == null) {
            intent.setData(Template.CONTENT_URI);
        }
        // =============================================================================================
        // setting title
        // =============================================================================================
        TextView title = (TextView) findViewById(R.id.title);
        Utils.setTitleFont(title, this);
        title.setText(R.string.templates);
        // =============================================================================================
        // getting recursiveButton and addButton and hiding them
        // =============================================================================================
        Button recursiveButton = (Button) findViewById(R.id.recursive_icon);
        Button addButton = (Button) findViewById(R.id.add);

        addButton.setVisibility(View.GONE);
        recursiveButton.setVisibility(View.GONE);

        // =============================================================================================
        // getting listStyle, used as back button when enabled
        // =============================================================================================
        Button listStyle = (Button) findViewById(R.id.style);
        // The style button becomes a back button only when the preference enables it; otherwise it
        // is hidden.
        if (!Preferences.getIsShownBackButton(getBaseContext())) {
            listStyle.setVisibility(View.GONE);
        } else {
            listStyle.setBackgroundResource(R.drawable.back);
            listStyle.setVisibility(View.VISIBLE);
            // =============================================================================================
            // closing this screen when the back button is pressed
            // =============================================================================================
            listStyle.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {
                    finish();
                }
            });
        }

        listView = (ListView) findViewById(R.id.list);
        addTemplate = (Button) findViewById(R.id.add_to_list);
        addTemplate.setText(R.string.add_template);

        String[] from = new String[]{Template.TITLE};

        // ====================================================================
        // get all the templates from DB.
        // ====================================================================
        Uri uri = Template.CONTENT_URI;
        String sortOrder = Template.DEFAULT_SORT_ORDER;
        // A null selection returns every template; managedQuery lets the activity manage the
        // cursor's lifecycle.
        Cursor cursor = managedQuery(uri, PROJECTION, null, null, sortOrder);
        SimpleCursorAdapterEventList adapter = new SimpleCursorAdapterEventList(
                this, R.layout.list_item, cursor, true, false, from, new int[]{
                android.R.id.text1, android.R.id.text2});
        listView.setAdapter(adapter);

        ColorDrawable cd = new ColorDrawable(getResources().getColor(
                R.color.list_divider));
        listView.setDivider(cd);

        listView.setDividerHeight(Utils.getDipsFromPixel(8, getBaseContext()));

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            public void onItemClick(AdapterView parent, View v, int position,
                                    long id) {
                // The id is sent as a decimal string under "_id", matching the context-menu edit.
                Intent intent = new Intent(getBaseContext(), AddTemplate.class);
                intent.putExtra("_id", id + "");
                startActivity(intent);
            }
        });

        // Registering context menu handling for the listView.
        listView.setOnCreateContextMenuListener(this);

        addTemplate.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                Intent intent = new Intent(getBaseContext(), AddTemplate.class);
                startActivity(intent);
            }
        });

    }

    /**
     * Every row gets this menu, since a plain ListView has no group rows; menu info of another
     * type gets nothing.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
                                    ContextMenu.ContextMenuInfo menuInfo) {
        AdapterView.AdapterContextMenuInfo info;
        try {
            info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        } catch (ClassCastException e) {
            return;
        }

        // Inflate menu from xml.
        getMenuInflater().inflate(R.menu.list_context_menu, menu);

        // Append to the
        // menu items for any other activities that can do stuff with it
        // as well. This does a query on the system for any activities that
        // implement the ALTERNATIVE_ACTION for our data, adding a menu item
        // for each one that is found.
        Intent intent = new Intent(null, Uri.withAppendedPath(getIntent()
                .getData(), Integer.toString((int) info.id)));
        intent.addCategory(Intent.CATEGORY_ALTERNATIVE);
        menu.addIntentOptions(Menu.CATEGORY_ALTERNATIVE, 0, 0,
                new ComponentName(this, ListStyle.class), null, intent, 0, null);

    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        AdapterView.AdapterContextMenuInfo info;

        // Tries to get the position of the item in the ListView that was
        // long-pressed.
        try {
            info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        } catch (ClassCastException e) {
            return false;
        }
        // Appends the selected note's ID to the URI sent with the incoming
        // Intent.
        Uri noteUri = ContentUris.withAppendedId(getIntent().getData(), info.id);

        /*
         * Gets the menu item's ID and compares it to known actions.
         */
        switch (item.getItemId()) {
            case R.id.context_delete:
                // Deletes the note from the provider by passing in a URI in
                // note ID format.
                getContentResolver().delete(noteUri, null, null);
                return true;
            case R.id.context_edit:
                Intent intent = new Intent(getBaseContext(), AddTemplate.class);
                intent.putExtra("_id", info.id + "");
                startActivity(intent);
                return true;
        }
        // Items this switch does not handle, including alternative entries added above, go to the
        // superclass.
        return super.onContextItemSelected(item);
    }

}
