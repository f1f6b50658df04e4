/*
 * Shows an expandable list of events whose status column equals 2 and whose date falls before the
 * end of today plus a fixed offset, sorted oldest first, with a header line giving the row count
 * and the summed unpaid remainder. loadContent rebuilds the query, the adapter, the list listeners
 * and that header, and it runs from onCreate, onResume and onNewIntent, so each return to the
 * screen queries again. Tapping a child row, or choosing edit from its long-press menu, opens
 * AddEvent with the row id as a string extra. Delete removes the row through the content resolver,
 * reloads the list and broadcasts a widget update. The menus build their URIs from the intent's
 * data, which onCreate defaults to Event.CONTENT_URI.
 */
package com.quavivia.android.bills.trail;

import android.app.ExpandableListActivity;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.TextView;
import android.widget.Toast;

import com.quavivia.android.bills.trail.add.AddEvent;
import com.quavivia.android.bills.trail.db.DBProvider;
import com.quavivia.android.bills.trail.db.DateSerializer;
import com.quavivia.android.bills.trail.db.Event;

import java.util.Calendar;
import java.util.Locale;

public class Summary extends ExpandableListActivity {

    // =============================================================================================
    // Variables declaration
    // =============================================================================================
    Context context;
    /**
     * Assigned in loadContent and read later by the scroll listener, so it always points at this
     * activity's expandable list.
     */
    ExpandableListView listView;

    // =============================================================================================
    // Methods declaration
    // =============================================================================================
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept so the adapter, DBProvider and currency formatting in loadContent get this activity
        // as their context.
        context = this;

        // =============================================================================================
        // showing the view
        // =============================================================================================
        setContentView(R.layout.summary);

        // =============================================================================================
        // getting intent and setting the URI
        // =============================================================================================
        Intent intent = getIntent();
        // The context and options menus build URIs from getIntent().getData(), so a launch without
        // data gets the event table URI as the base here.
        if (intent.getData() == null) {
            intent.setData(Event.CONTENT_URI);
        }
        // =============================================================================================
        // setting title
        // =============================================================================================
        TextView title = (TextView) findViewById(R.id.title);
        title.setText(R.string.app_name);
        Utils.setTitleFont(title, context);

        // =============================================================================================
        // getting the addButton and user adding event actions
        // =============================================================================================
        Button add = (Button) findViewById(R.id.add);
        // =============================================================================================
        // getting recursiveButton, which shows the recursive message
        // =============================================================================================
        Button recursiveButton = (Button) findViewById(R.id.recursive_icon);
        // =============================================================================================
        // getting listStyle and hiding it
        // =============================================================================================
        Button listStyle = (Button) findViewById(R.id.style);
        // The list-style button shares this layout with other screens and has no role here, so it
        // is hidden.
        listStyle.setVisibility(View.GONE);

        // =============================================================================================
        // setting add button useful to handle add new
        // event action when this button pressed
        // =============================================================================================
        add.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                Intent intent = new Intent(getBaseContext(), AddEvent.class);
                startActivity(intent);
            }
        });
        recursiveButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                Toast.makeText(getBaseContext(), R.string.recursive_message, Toast.LENGTH_SHORT)
                        .show();
            }
        });

        // Android calls onResume right after onCreate, so on first launch the list and header are
        // built twice.
        loadContent();

    }

    /**
     * Rebuilds the whole screen state from the database and is safe to call repeatedly: each call
     * makes a new managed cursor and adapter, re-attaches every listener, and recomputes the
     * header text from the same cursor the list shows.
     */
    void loadContent() {

        // Runs before the query below on every load, so the query sees whatever state this call
        // leaves behind.
        Utils.updateAutoPayEvents(getBaseContext());

        Calendar today = Calendar.getInstance(Locale.getDefault());
        // Calendar.MONTH is zero-based (January is 0) and is passed to DateSerializer unchanged.
        int selectedMonth = today.get(Calendar.MONTH);
        int selectedYear = today.get(Calendar.YEAR);
        int selectedDayOfMonth = today.get(Calendar.DAY_OF_MONTH);
        DateSerializer startSerializeDate = new DateSerializer(selectedYear,
                selectedMonth, selectedDayOfMonth, 00, 00);
        long startDate = startSerializeDate.getSerializedDate();

        DateSerializer dateSerializer = new DateSerializer(selectedYear,
                selectedMonth, selectedDayOfMonth, 23, 59);
        // Extend the end of today by a fixed offset so upcoming events are listed too.
        long endDate = dateSerializer.getSerializedDate() + 864000000;

        // Together with the overdue clause below, the filter is status 2 and date before endDate:
        // rows before startDate match the first branch and rows in [startDate, endDate) match the
        // second. The upper bound is strict.
        String selectionToDay = Event.EVENT_DATE + " >= " + startDate
                + " AND " + Event.EVENT_DATE + " < " + endDate + " AND "
                + Event.STATUS + " = 2";

        // Overdue events plus the upcoming ones
        String selectionOverdue = " ( " + Event.EVENT_DATE + " < " + startDate
                + " AND " + Event.STATUS + " = 2 ) OR ( "
                + selectionToDay + " )";

        // Ascending date puts the oldest overdue events first.
        String sortOrder = Event.EVENT_DATE + " ASC ";
        // The summary loop below reads the "_id" and Event.AMOUNT columns by name, so both must
        // stay in CalendarStyle.PROJECTION.
        Cursor cursor = managedQuery(Event.CONTENT_URI, CalendarStyle.PROJECTION,
                selectionOverdue, null, sortOrder);

        listView = this.getExpandableListView();
        // A fresh adapter on each load replaces the previous one, so the list always reflects this
        // call's cursor.
        setListAdapter(new SimpleCursorOverviewList(context, cursor));
        // Registering context menu handling for the listView.
        listView.setOnCreateContextMenuListener(this);

        // Change the background color to white
        listView.setBackgroundColor(Color.rgb(255, 255, 255));

        ColorDrawable cd = new ColorDrawable(getResources().getColor(
                R.color.list_divider));
        listView.setDivider(cd);

        listView.setDividerHeight(1);

        listView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            public void onGroupExpand(int groupPosition) {

            }
        });
        listView.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {

            public void onGroupCollapse(int groupPosition) {
            }
        });
        listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

            // The row id goes out as a decimal string under "_id", the same key and form the
            // context-menu edit uses.
            public boolean onChildClick(ExpandableListView parent, View v,
                                        int groupPosition, int childPosition, long id) {
                Intent intent = new Intent(getBaseContext(), AddEvent.class);
                intent.putExtra("_id", id + "");
                startActivity(intent);
                return true;
            }
        });
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            // These three are every scroll state AbsListView reports, so focus is requested on
            // each state change.
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Request focus after any scroll state change (e.g. the list-fling)
                if (scrollState == SCROLL_STATE_FLING ||
                        scrollState == SCROLL_STATE_IDLE
                        || scrollState == SCROLL_STATE_TOUCH_SCROLL) {
                    listView.requestFocusFromTouch();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
        TextView summary = (TextView) findViewById(R.id.summary);
        // Sums only what is still owed, while recordCount counts every matched row, including
        // fully paid ones.
        double dueTotal = 0;
        int recordCount = cursor.getCount();
        // On an empty cursor getCount is 0, so the loop below does not run and dueTotal stays 0.
        cursor.moveToFirst();
        for (int i = 0; i < cursor.getCount(); i++) {
            // One provider call per row, keyed by the row's "_id", gives the amount already paid
            // against that event.
            double paidPartialAmount = DBProvider.getPaidPartialAmount(
                    context,
                    cursor.getLong(cursor
                            .getColumnIndex("_id")));
            double amount = cursor.getDouble(cursor
                    .getColumnIndex(com.quavivia.android.bills.trail.db.Event.AMOUNT));

            // Example: amount 100 with 30 paid adds 70. Amount 100 with 100 paid leaves 0, so
            // nothing is added.
            double amountDue = amount - paidPartialAmount;

            // Only a positive remainder counts as due.
            if (amountDue > 0) {
                dueTotal += amountDue;
            }

            cursor.moveToNext();
        }
        // Example: two rows, one of 100 unpaid and one of 50 fully paid, give "2" plus the plural
        // event label and the formatted 100. The total goes to the formatter as a Java double
        // string such as "100.0".
        if (recordCount == 0) {
            summary.setText("" + getResources().getString(R.string.no_events));
        } else if (recordCount == 1) {
            summary.setText(recordCount + " " + getResources().getString(R.string.event) + " : " + Preferences.getFormattedCurrency(context, dueTotal + ""));
        } else if (recordCount > 1) {
            summary.setText(recordCount + " " + getResources().getString(R.string.events) + " : " + Preferences.getFormattedCurrency(context, dueTotal + ""));
        }

    }

    /**
     * Only child rows (events) get a menu; a long press on a group header, or menu info of another
     * type, leaves it empty.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
                                    ContextMenu.ContextMenuInfo menuInfo) {
        ExpandableListView.ExpandableListContextMenuInfo info;
        try {
            info = (ExpandableListView.ExpandableListContextMenuInfo) menuInfo;
        } catch (ClassCastException e) {
            return;
        }

        int type = ExpandableListView.getPackedPositionType(info.packedPosition);
        ExpandableListView.getPackedPositionGroup(info.packedPosition);
        ExpandableListView.getPackedPositionChild(info.packedPosition);

        // Only create a context menu for child items
        if (type != ExpandableListView.PACKED_POSITION_TYPE_CHILD)
            return;

        // Inflate menu from xml.
        getMenuInflater().inflate(R.menu.list_context_menu, menu);

        // Setup the menu header
        menu.setHeaderTitle("");

        // The id is cast to int before being appended to the intent's data URI; addIntentOptions
        // then adds an entry for each activity offering CATEGORY_ALTERNATIVE for that URI.
        Intent intent = new Intent(null, Uri.withAppendedPath(getIntent()
                .getData(), Integer.toString((int) info.id)));
        intent.addCategory(Intent.CATEGORY_ALTERNATIVE);
        menu.addIntentOptions(Menu.CATEGORY_ALTERNATIVE, 0, 0,
                new ComponentName(this, Event.class), null, intent, 0, null);

    }

    /**
     * Acts only on child rows; group rows and menu info of another type return false.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        ExpandableListView.ExpandableListContextMenuInfo info;

        // Tries to get the position of the item in the ListView that was
        // long-pressed.
        try {
            info = (ExpandableListView.ExpandableListContextMenuInfo) item.getMenuInfo();
        } catch (ClassCastException e) {
            return false;
        }

        int type = ExpandableListView.getPackedPositionType(info.packedPosition);

        // Appends the selected note's ID to the URI sent with the incoming Intent.
        if (type == ExpandableListView.PACKED_POSITION_TYPE_CHILD) {
            ExpandableListView.getPackedPositionGroup(info.packedPosition);
            ExpandableListView.getPackedPositionChild(info.packedPosition);
            // Appends the row id to the data URI, for example base URI plus "/42" for id 42.
            Uri noteUri = ContentUris.withAppendedId(getIntent().getData(), info.id);

            /*
             * Gets the menu item's ID and compares it to known actions.
             */
            switch (item.getItemId()) {
                // Reloading after the delete keeps the list and the header total in step with the
                // table; the widget broadcast then covers home-screen widgets, which this reload
                // does not touch.
                case R.id.context_delete:
                    // Deletes the note from the provider by passing in a URI in note ID
                    // format.
                    getContentResolver().delete(noteUri, null, null);
                    // Refresh the complete view.
                    loadContent();

                    // updating the widget.
                    updateWidget();
                    return true;

                case R.id.context_edit:
                    Intent intent = new Intent(getBaseContext(), AddEvent.class);
                    intent.putExtra("_id", info.id + "");
                    startActivity(intent);
                    return true;

                default:
                    return super.onContextItemSelected(item);
            }
        }
        return false;
    }

    /**
     * Sends an explicit ACTION_APPWIDGET_UPDATE broadcast to WidgetProvider carrying the ids of
     * all its placed widgets, an empty array when none are placed.
     */
    void updateWidget() {
        Intent updateWidgetIntent = new Intent(this, WidgetProvider.class);
        updateWidgetIntent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        AppWidgetManager widgetManager = AppWidgetManager.getInstance(getApplication());
        int[] widgetIds = widgetManager.getAppWidgetIds(new ComponentName(getApplication(), WidgetProvider.class));
        updateWidgetIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, widgetIds);
        sendBroadcast(updateWidgetIntent);

    }


    @Override
    protected void onResume() {
        super.onResume();
        // Reloads on every return to the screen, so changes made in AddEvent show up when the user
        // comes back.
        loadContent();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so later getIntent() calls in the menus read this intent's
        // data.
        setIntent(intent);
        loadContent();
    }

    /**
     * Runs each time the menu is about to show; clearing and re-inflating lets the lock item
     * follow the current password setting, and today and goto stay hidden on this screen.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        menu.clear();
        MenuInflater inflater = getMenuInflater();

        inflater.inflate(R.menu.main_options_menu, menu);

        Intent intent = new Intent(null, getIntent().getData());
        intent.addCategory(Intent.CATEGORY_ALTERNATIVE);
        // Adds entries for activities offering CATEGORY_ALTERNATIVE on the current data URI.
        menu.addIntentOptions(Menu.CATEGORY_ALTERNATIVE, 0, 0, new ComponentName(this, CalendarStyle.class), null, intent, 0, null);

        // The lock item is offered only when a password has been stored.
        if (Preferences.getPassword(getBaseContext()) == null) {
            MenuItem lockApp = menu.findItem(R.id.menu_lock);
            lockApp.setEnabled(false);
            lockApp.setVisible(false);
        } else {
            MenuItem lockApp = menu.findItem(R.id.menu_lock);
            lockApp.setEnabled(true);
            lockApp.setVisible(true);
        }

        MenuItem todayMenuItem = menu.findItem(R.id.menu_today);
        todayMenuItem.setEnabled(false);
        todayMenuItem.setVisible(false);

        MenuItem gotoMenuItem = menu.findItem(R.id.menu_goto);
        gotoMenuItem.setEnabled(false);
        gotoMenuItem.setVisible(false);

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            // Lock simply finishes this activity and does nothing else here.
            case R.id.menu_lock:
                finish();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

}
