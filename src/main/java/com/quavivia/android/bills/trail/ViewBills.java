/*
 * Shows a filtered list of bill events with paid and unpaid totals, choosing the filter from the
 * launching intent's extras. onCreate turns a category id, a recurring id, or a type and/or status
 * into the SQL selection kept in `where`, sets the header title to match, and applies the calendar
 * theme. updateList reads `where` to query the event provider, binds the rows and sums the
 * amounts, so `where` must be built before the list is refreshed. The row context menu can open an
 * event for editing or delete it; a delete requeries the list and asks the home-screen widgets to
 * redraw. onResume runs onCreate again, so every return to the screen rebuilds the filter and the
 * list.
 */
package com.quavivia.android.bills.trail;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quavivia.android.bills.trail.add.AddEvent;
import com.quavivia.android.bills.trail.db.Category;
import com.quavivia.android.bills.trail.db.Event;
import com.quavivia.android.bills.trail.themes.Theme;

import java.util.Calendar;
import java.util.Locale;

public class ViewBills extends Activity {
    private static final String tag = "ListActivity";

    private Calendar calendar;

    private Button prevMonth;

    private Button nextMonth;

    private TextView monthName;

    private TextView paidAmount;

    private TextView unpaidAmount;

    /**
     * month, year and date start at -1 so the first onCreate fills them from today's date; later
     * onCreate calls made from onResume keep the first run's values.
     */
    private int month = -1;

    private int year = -1;

    private int date = -1;

    ListView listView;

    Button addButton;

    Button recursiveButton;

    Button listFilter;

    int filterValue;

    Resources resources;

    Context context;

    /**
     * SQL selection shared between onCreate, which builds it from the intent extras, and
     * updateList, which queries with it on every refresh, including after a delete; it stays null
     * when no filter branch sets it.
     */
    String where = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.calendar_view);

        Intent intent = getIntent();

        // Without a data URI the event content URI is used, because both context menu handlers
        // append the row id to getIntent().getData().
        if (intent.getData() == null) {
            intent.setData(Event.CONTENT_URI);
        }
        resources = getResources();

        context = this;
        Utils.setTitleFont((TextView) findViewById(R.id.title), context);

        this.filterValue = Preferences.getListTypeVisible(context);

        calendar = Calendar.getInstance(Locale.getDefault());
        if (month == -1) {
            month = calendar.get(Calendar.MONTH);
            year = calendar.get(Calendar.YEAR);
            date = calendar.get(Calendar.DATE);
        }

        prevMonth = (Button) this.findViewById(R.id.prevMonth);
        monthName = (TextView) this.findViewById(R.id.currentMonth);
        nextMonth = (Button) this.findViewById(R.id.nextMonth);

        // The month arrows are hidden, so the title's side margins shrink to 2 raw pixels, not dp.
        ViewGroup.MarginLayoutParams marginParams = (ViewGroup.MarginLayoutParams) monthName.getLayoutParams();
        marginParams.leftMargin = 2;
        marginParams.rightMargin = 2;
        prevMonth.setVisibility(View.GONE);
        nextMonth.setVisibility(View.GONE);

        Button filter = (Button) findViewById(R.id.recursive_icon);
        Button add = (Button) findViewById(R.id.add);
        add.setVisibility(View.GONE);
        filter.setVisibility(View.GONE);

        Button style = (Button) findViewById(R.id.style);

        // When the back-button preference is on, the style button is reused as a back arrow that
        // simply finishes this activity.
        boolean showBackButton = Preferences.getIsShownBackButton(context);
        if (showBackButton) {
            style.setBackgroundResource(R.drawable.back);
            style.setVisibility(View.VISIBLE);
            style.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    finish();

                }
            });
        } else {
            style.setVisibility(View.GONE);
        }

        listView = (ListView) this.findViewById(R.id.event_list);

        paidAmount = (TextView) this.findViewById(R.id.paid);
        unpaidAmount = (TextView) this.findViewById(R.id.unpaid);

        // The extras are tested in a fixed priority (category, then recurring id, then type and/or
        // status), and only the first matching branch builds the filter and title.
        if (intent.hasExtra(Event.CATERGORY_ID)) {
            // The id arrives as a string extra and is parsed before being concatenated into the
            // selection; text that is not a number makes parseLong throw NumberFormatException.
            Long id = Long.parseLong(intent.getStringExtra(Event.CATERGORY_ID));
            where = Event.CATERGORY_ID + " = " + id;

            String[] projection = new String[] {
                    Category._ID, Category.CATERGORY_NAME
            };

            String sel = Category._ID + " = " + id;
            // Looks up the category row only to show its name as the title; when no row matches,
            // the activity logs and finishes.
            Cursor c = this.managedQuery(Category.CONTENT_URI, projection, sel, null,
                    Category.DEFAULT_SORT_ORDER);

            if (c.getCount() > 0) {
                c.moveToFirst();
                monthName.setText(c.getString(c.getColumnIndex(Category.CATERGORY_NAME)));
            } else {
                Log.i("Bills", "Invalid Category");
                finish();
            }
        } else if (intent.hasExtra(Event.RECURSIVE_ID)) {

            Long id = Long.parseLong(intent.getStringExtra(Event.RECURSIVE_ID));
            where = Event.RECURSIVE_ID + " = " + id;
            monthName.setText(R.string.recursive_event);

        } else if (intent.hasExtra(Event.STATUS) || intent.hasExtra(Event.TYPE)) {
            // Type and status can combine: with both extras the type label is set first, then the
            // status label is prepended and its condition ANDed on, giving "TYPE = t AND STATUS =
            // s" and a title such as paid label, space, payable label, " Bills". With only a
            // status, text starts empty, and trim removes the trailing space left by the
            // concatenation.
            String text = "";
            if (intent.hasExtra(Event.TYPE)) {
                int type = Integer.parseInt(intent.getStringExtra(Event.TYPE));
                if (type == Utils.TYPE_PAYABLE)
                    text = resources.getString(R.string.payable);
                else if (type == Utils.TYPE_RECEIVABLE)
                    text = resources.getString(R.string.receivable);
                else {
                    Log.i("Bills", "Invalid Type");
                    finish();
                }
                where = Event.TYPE + " = " + type;
            }

            if (intent.hasExtra(Event.STATUS)) {
                int status = Integer.parseInt(intent.getStringExtra(Event.STATUS));
                if (status == Utils.TASK_STATE_PAID)
                    text = resources.getString(R.string.paid) + " " + text;
                else if (status == Utils.TASK_STATE_UNPAID)
                    text = resources.getString(R.string.unpaid) + " " + text;
                else {
                    Log.i("Bills", "Invalid Status");
                    finish();
                }
                if (where == null) {
                    where = Event.STATUS + " = " + status;
                } else {
                    where += " AND " + Event.STATUS + " = " + status;
                }

            }

            monthName.setText(text.trim() + " Bills");
        } else {
            Log.i("Bills", "No Data");
            finish();
        }

        // updateList reads the `where` built above, so this call has to stay after the extra
        // handling.
        updateList();
        Theme t = Preferences.getCalendarTheme(context);

        RelativeLayout hook = (RelativeLayout) this.findViewById(R.id.calendar_hook);
        FrameLayout header = (FrameLayout) this.findViewById(R.id.calendar_header);
        RelativeLayout summary = (RelativeLayout) this.findViewById(R.id.summary);

        if (!t.hasHook()) {
            hook.setVisibility(View.INVISIBLE);
            // A theme without a hook keeps the view INVISIBLE, so it still takes space, and fixes
            // its height at 13 dp converted to pixels; at a display density of 2.0 that gives 26
            // px.
            hook.getLayoutParams().height = (int) TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP, 13, context.getResources().getDisplayMetrics());
        } else {
            hook.setVisibility(View.VISIBLE);
            hook.bringToFront();
        }
        header.setBackgroundResource(t.getHeaderBackground());
        prevMonth.setBackgroundResource(t.getPreviousMonthIcon());
        nextMonth.setBackgroundResource(t.getNextMonthIcon());
        monthName.setTextColor(t.getHeaderColor());
        // The typeface is applied only when the theme supplies one, so the title otherwise keeps
        // the font set by Utils.setTitleFont.
        if (t.getMonthNameFontStyle(context) != null)
            monthName.setTypeface(t.getMonthNameFontStyle(context));
        summary.setBackgroundResource(t.getSummaryBackground());
        paidAmount.setTextColor(t.getSummaryTextColor());
        unpaidAmount.setTextColor(t.getSummaryTextColor());
    }

    /**
     * Requeries the events matching `where` in ascending event-date order, installs a fresh
     * adapter with click and context-menu handling, then derives the paid and unpaid totals from
     * the same cursor. It is called from onCreate and again after a delete.
     */
    void updateList() {

        String[] mFrom = new String[] {
                Event.TITLE
        };
        int[] mTo = new int[] {
                android.R.id.text1, android.R.id.text2
        };
        String SORT_ORDER = Event.EVENT_DATE + " ASC ";

        Cursor c = null;

        // managedQuery ties the cursor's lifecycle to this activity, so the cursor is not closed
        // here.
        c = this.managedQuery(Event.CONTENT_URI, CalendarStyle.PROJECTION, where, null, SORT_ORDER);

        TextView no_event = (TextView) findViewById(R.id.no_event);
        // The empty-state label is shown only when the query returns no rows.
        if (c.getCount() == 0)
            no_event.setVisibility(View.VISIBLE);
        else
            no_event.setVisibility(View.GONE);

        ListAdapter adapter = null;

        adapter = new SimpleCursorAdapterEventList(this, R.layout.list_item, c, true, true, mFrom,
                mTo);

        listView.setAdapter(adapter);
        listView.setBackgroundColor(Color.rgb(255, 255, 255));
        ColorDrawable color = new ColorDrawable(getResources().getColor(R.color.list_divider));

        listView.setDivider(color);
        listView.setDividerHeight(1);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView parent, View v, int position, long id) {
                // A row click opens AddEvent with the row id as a string extra, the same form the
                // edit context item uses.
                Intent intent = new Intent(getBaseContext(), AddEvent.class);
                intent.putExtra(Event._ID, "" + id);
                startActivity(intent);
            }
        });
        listView.setOnCreateContextMenuListener(this);

        double totalPaidAmount = 0;
        double totalUnPaidAmount = 0;
        // Out of touch mode setAdapter selects the first row, which moves the cursor onto it.
        c.moveToPosition(-1);
        // Any status other than TASK_STATE_PAID counts as unpaid. For example, rows of 10 (paid),
        // 5 (unpaid) and 2.5 (another status) give paid 10.0 and unpaid 7.5; each total is passed
        // to the currency formatter as the double's string form, such as "7.5".
        if (c.getCount() > 0) {
            while (c.moveToNext()) {
                double amount = c.getDouble(c.getColumnIndex(Event.AMOUNT));
                if (c.getInt(c.getColumnIndex(Event.STATUS)) == Utils.TASK_STATE_PAID) {
                    totalPaidAmount += amount;
                } else
                    totalUnPaidAmount += amount;
            }
            paidAmount.setText(resources.getString(R.string.paid) + ": "
                    + Preferences.getFormattedCurrency(context, "" + totalPaidAmount));
            unpaidAmount.setText(resources.getString(R.string.unpaid) + ": "
                    + Preferences.getFormattedCurrency(context, "" + totalUnPaidAmount));
        } else {
            // With no rows both summary labels are blanked instead of showing zero amounts.
            paidAmount.setText("");
            unpaidAmount.setText("");
        }

    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        AdapterView.AdapterContextMenuInfo info;
        try {
            // A menu info that is not an adapter-row info makes the method return without
            // inflating the menu.
            info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        } catch (ClassCastException e) {
            return;
        }

        Uri uri = getIntent().getData();

        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.list_context_menu, menu);

        // The row id is cast to int and appended as a path segment. addIntentOptions then adds
        // entries for activities that declare CATEGORY_ALTERNATIVE for that row URI, alongside the
        // inflated edit and delete items.
        Intent intent = new Intent(null, Uri.withAppendedPath(uri, Integer.toString((int) info.id)));
        intent.addCategory(Intent.CATEGORY_ALTERNATIVE);

        menu.addIntentOptions(Menu.CATEGORY_ALTERNATIVE, 0, 0, new ComponentName(this,
                ViewBills.class), null, intent, 0, null);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        AdapterView.AdapterContextMenuInfo info;
        try {
            info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        } catch (ClassCastException e) {
            // Returning false leaves the selection for other handlers when the menu info does not
            // describe a list row.
            return false;
        }

        Uri uri = ContentUris.withAppendedId(getIntent().getData(), info.id);

        switch (item.getItemId()) {
        case R.id.context_edit:
            Intent intent = new Intent(getBaseContext(), AddEvent.class);
            intent.putExtra(Event._ID, "" + info.id);
            startActivity(intent);
            return true;
        case R.id.context_delete:
            // The row is deleted through the content provider, then updateList requeries so the
            // row and totals disappear, and updateWidget makes the home-screen counts match.
            getContentResolver().delete(uri, null, null);
            updateList();
            updateWidget();
            return true;

        }
        return super.onContextItemSelected(item);
    }

    @Override
    protected void onResume() {

        super.onResume();
        // The whole of onCreate runs again, re-reading preferences, extras and the list, so edits
        // made in AddEvent show up when the user returns.
        onCreate(null);
    }

    void updateWidget() {
        // The broadcast is addressed explicitly to WidgetProvider, with the ids of all its placed
        // widgets, so its onReceive redraws them.
        Intent intent = new Intent(ViewBills.this, WidgetProvider.class);
        intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);

        AppWidgetManager widgetManager = AppWidgetManager.getInstance(getApplication());
        int[] ids = widgetManager.getAppWidgetIds(new ComponentName(getApplication(),
                WidgetProvider.class));
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);
        sendBroadcast(intent);
    }

}
