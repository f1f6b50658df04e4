/*
 * Builds the data for an expandable list of bills split into three fixed groups: overdue, today
 * and the group named by next_ten_days. It also draws the header and row views for that list. The
 * constructor loads every category into maps keyed by id, walks the event cursor once, and packs
 * each event into one tab-separated string per row. It joins a group's rows with newlines and then
 * splits them into a two-dimensional array. getChildView, getChildId and getGroupView re-split
 * those strings by field position, so the field order written in the constructor is shared by all
 * of them. Marking a row paid opens a date picker that updates the event, requeries the cursor and
 * calls back into the hosting Summary activity.
 */
package com.quavivia.android.bills.trail;

import android.app.DatePickerDialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.DatePicker;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quavivia.android.bills.trail.db.Category;
import com.quavivia.android.bills.trail.db.DBProvider;
import com.quavivia.android.bills.trail.db.DateSerializer;
import com.quavivia.android.bills.trail.db.Event;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * Only the constructor assigns the group and child arrays, so the grouping and the row strings
 * reflect the cursor as it was when the adapter was built.
 */
public class SimpleCursorOverviewList extends BaseExpandableListAdapter {

    private Context context;
    /**
     * Always holds the three header strings, in the order overdue, today, next_ten_days.
     */
    String[] arrGroupelements;
    /**
     * Has one row per group, each of length maxChildCnt; slots a group does not fill stay null.
     * Each string holds id, title, category name, year-month-day date, amount, type, status, color
     * and description, separated by tabs.
     */
    String[][] arrChildelements;

    /**
     * Holds the event id of the row whose mark-paid button was clicked last; the click handler
     * stores it and the later date callback reads it to build the update URI.
     */
    Long eventId;
    /**
     * The event cursor passed in; it is read in the constructor and requeried after a bill is
     * marked paid.
     */
    Cursor cursor;

    int orderType;

    Resources resources;
    ContentResolver cr;
    /**
     * Holds this adapter so the nested date listener can call notifyDataSetChanged.
     */
    BaseExpandableListAdapter adapter;

    /**
     * The cursor must expose _id, title, category id, event date, amount, status, type and
     * description columns; it is walked from the first row to the last.
     */
    public SimpleCursorOverviewList(Context context, Cursor cursor) {

        this.context = context;
        this.cursor = cursor;
        cr = context.getContentResolver();
        adapter = this;

        List<String> lstGroup = new ArrayList<String>();
        resources = context.getResources();

        HashMap<Long, Integer> hashcatcolor = new HashMap<Long, Integer>();
        HashMap<Long, String> hashcatname = new HashMap<Long, String>();

        // Categories are loaded first, so each event can look up its name and color by category id
        // without a query per row.
        Cursor cursorRequest = context.getContentResolver().query(Category.CONTENT_URI, CategoryList.PROJECTION, null, null, Category.DEFAULT_SORT_ORDER);
        cursorRequest.moveToFirst();
        for (int i = 0; i < cursorRequest.getCount(); i++) {

            Long catId = cursorRequest.getLong(cursorRequest.getColumnIndex("_id"));
            String name = cursorRequest.getString(cursorRequest.getColumnIndex(Category.CATERGORY_NAME));
            int color = cursorRequest.getInt(cursorRequest.getColumnIndex(Category.COLOR));

            hashcatname.put(catId, name);
            hashcatcolor.put(catId, color);
            cursorRequest.moveToNext();
        }

        if (cursorRequest != null) {
            cursorRequest.close();
        }

        Calendar calendar = Calendar.getInstance(Locale.getDefault());
        int month = calendar.get(Calendar.MONTH);
        int year = calendar.get(Calendar.YEAR);
        int day = calendar.get(Calendar.DAY_OF_MONTH);

        // Builds today's date from year, month and day in the same form as each event's
        // DateSerializer, so the serialized values can be compared directly for grouping.
        DateSerializer todaysDate = new DateSerializer(year, month, day, 0, 0);

        HashMap<String, String> mapGroup = new HashMap<String, String>();
        int childCnt = 0;
        int maxChildCnt = 0;

        String overdue = resources.getString(R.string.overdue);
        String today = resources.getString(R.string.today);
        String next_ten_days = resources.getString(R.string.next_ten_days);

        if (cursor.getCount() > 0) {

            if (cursor.moveToFirst()) {

                do {
                    String title = cursor.getString(cursor.getColumnIndex(Event.TITLE));
                    Long catId = cursor.getLong(cursor.getColumnIndex(Event.CATERGORY_ID));
                    // An event whose category id is not in the map gets the no_category label and
                    // white.
                    String catName = hashcatname.get(catId);
                    int color = Color.WHITE;
                    if (catName == null) {
                        catName = context.getResources().getString(R.string.no_category);
                        color = Color.WHITE;
                    } else {
                        color = hashcatcolor.get(catId);
                        // A category color of 0 and a missing category both become white.
                        if (color == 0) {
                            color = Color.WHITE;
                        }
                    }
                    long eventDate = cursor.getLong(cursor.getColumnIndex(Event.EVENT_DATE));
                    DateSerializer ser = new DateSerializer(eventDate);

                    // The month is stored as DateSerializer returns it; getChildView adds 1 only
                    // for display and passes it back unchanged when rebuilding a DateSerializer.
                    String date_month_year = ser.getYear() + "-" + ser.getMonth() + "-" + ser.getDay();
                    double amount = cursor.getDouble(cursor.getColumnIndex(Event.AMOUNT));
                    int status = cursor.getInt(cursor.getColumnIndex(Event.STATUS));
                    String amountValue = "" + amount;
                    // for unpaid events show the amount still outstanding
                    if (status != Utils.TASK_STATE_PAID) {
                        Long eventId = cursor.getLong(cursor.getColumnIndex("_id"));
                        double paidAmount = DBProvider.getPaidPartialAmount(context, eventId);
                        // Worked example: an amount of 100 with 30 paid gives 70.0. With 100 paid
                        // the difference is 0, and with 120 paid it is -20; both of those fall
                        // back to the full 100.0. Rows with paid status keep the full amount.
                        double partialPaidAmount = amount - paidAmount;

                        if (partialPaidAmount < 0) {
                            amountValue = "" + amount;

                        } else if (partialPaidAmount > 0) {
                            amountValue = "" + partialPaidAmount;

                        } else {
                            amountValue = "" + amount;
                        }
                    }
                    int type = cursor.getInt(cursor.getColumnIndex(Event.TYPE));
                    String description = cursor.getString(cursor.getColumnIndex(Event.DESCRIPTION));
                    if (description == null) {
                        description = "";
                    }

                    String groupName = "";
                    // Events before today go to overdue, those equal to today's serialized value
                    // go to today, and any later date goes to next_ten_days; no upper bound on
                    // later dates is applied here.
                    if (ser.getSerializedDate() >= todaysDate.getSerializedDate()) {
                        if (ser.getSerializedDate() == todaysDate.getSerializedDate()) {
                            groupName = today;
                        } else if (ser.getSerializedDate() > todaysDate.getSerializedDate()) {
                            groupName = next_ten_days;
                        }
                    } else {
                        groupName = overdue;
                    }
                    // Create the childrens
                    String titleField = title.replace("\t", " ").trim();
                    // Tabs inside fields are replaced with spaces, so splitting on tab keeps every
                    // field at its fixed index.
                    String catNameField = catName.replace("\t", " ").trim();
                    String dateField = date_month_year.replace("\t", " ").trim();
                    String descriptionField = description.replace("\t", " ").trim();
                    // This field order is what getChildView, getChildId and getGroupView rely on
                    // when reading indices 0 to 8.
                    String child = cursor.getLong(cursor.getColumnIndex("_id")) + "\t" + titleField + "\t" + catNameField + "\t" + dateField + "\t" + amountValue + "\t" + type + "\t"
                            + status + "\t" + color + "\t" + descriptionField;

                    // If new group come in
                    if (!lstGroup.contains(groupName)) {
                        // The first row of a newly seen group starts its entry in mapGroup. The
                        // length of the previous run is folded into maxChildCnt, and childCnt
                        // restarts at 1.
                        lstGroup.add(groupName);
                        mapGroup.put(groupName, child);
                        maxChildCnt = Math.max(maxChildCnt, childCnt);
                        childCnt = 1;
                        // In a do-while, continue still evaluates cursor.moveToNext(), so the loop
                        // advances normally.
                        continue;
                    }
                    if (mapGroup.get(groupName) != null) {
                        // Later rows of a group are appended after the earlier ones in cursor
                        // order, separated by a newline.
                        child = mapGroup.get(groupName) + "\n" + child;
                    }
                    mapGroup.put(groupName, child);
                    // childCnt counts rows added since the most recent new group name, not the
                    // total for each group.
                    childCnt++;

                } while (cursor.moveToNext());

            }

        }

        // Folds in the length of the last run, which the loop never reaches.
        maxChildCnt = Math.max(maxChildCnt, childCnt);
        // The group list is rebuilt in a fixed order, so every group appears even with no events
        // and its index matches the header checks in the view methods.
        lstGroup.clear();
        lstGroup.add(overdue);
        lstGroup.add(today);
        lstGroup.add(next_ten_days);

        arrGroupelements = lstGroup.toArray(new String[lstGroup.size()]);
        // Every group gets maxChildCnt slots; when the cursor has no rows this is 0 and all three
        // groups become empty arrays.
        arrChildelements = new String[arrGroupelements.length][maxChildCnt];

        int index = 0;
        for (String group : arrGroupelements) {

            String children = mapGroup.get(group);

            if (children == null) {
                children = "";
            }

            // For a group with no events, "" splits into one empty string; getChildView hides that
            // row and getGroupView does not count it.
            String[] arrChild = children.split("\n");

            for (int y = 0; y < arrChild.length; y++) {

                // Rows beyond the slots allotted to a group are not copied.
                if (y >= arrChildelements[index].length) {
                    break;
                }
                arrChildelements[index][y] = arrChild[y];
            }
            index++;
        }
    }

    /**
     * Returns the raw tab-separated row string, or null for an unfilled slot.
     */
    public Object getChild(int groupPosition, int childPosition) {
        return arrChildelements[groupPosition][childPosition];
    }

    /**
     * Parses the first field of the row as the event id; a null slot gives 0, and any parse
     * failure is caught and also yields 0.
     */
    public long getChildId(int groupPosition, int childPosition) {
        long eventId = 0;
        try {
            String strId = arrChildelements[groupPosition][childPosition];

            if (strId != null && strId != "") {
                eventId = Long.parseLong(strId.split("\t")[0].trim());
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return eventId;
    }

    /**
     * Fills a list_item view from the row string, or hides the whole row when the slot is null or
     * empty. The view may be a recycled row, so each path sets the visibility of every part again.
     */
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View view, ViewGroup parent) {
        if (view == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.list_item, null);
        }

        TextView txtTitle = (TextView) view.findViewById(R.id.item_title);
        TextView txtDesc = (TextView) view.findViewById(R.id.description);
        TextView txtAmount = (TextView) view.findViewById(R.id.amount);
        TextView txtStatus = (TextView) view.findViewById(R.id.status);
        TextView txtPriorityColor = (TextView) view.findViewById(R.id.priority_color);
        View bottomLine = view.findViewById(R.id.bottom_line);
        TextView txtDueDays = (TextView) view.findViewById(R.id.due_days);
        // The due-days text is shown first; the today branch, the empty row and the failure path
        // hide it again.
        txtDueDays.setVisibility(View.VISIBLE);
        try {
            String child = arrChildelements[groupPosition][childPosition];

            if (child == null || child.length() == 0) {
                txtTitle.setVisibility(View.GONE);
                txtDesc.setVisibility(View.GONE);
                txtAmount.setVisibility(View.GONE);
                txtStatus.setVisibility(View.GONE);
                txtPriorityColor.setVisibility(View.GONE);
                txtDueDays.setVisibility(View.GONE);
                bottomLine.setVisibility(View.GONE);
                view.setVisibility(View.GONE);
            } else {
                String[] strChild = child.split("\t");

                txtTitle.setText(strChild[1]);

                int paymentStatus;
                if (strChild.length > 8) {
                    String category = strChild[8];
                }

                txtTitle.setText(strChild[1]);
                // An amount that fails to parse is shown as 0.
                double dblAmount = 0;
                try {
                    dblAmount = Double.parseDouble(strChild[4].trim());
                } catch (Exception e) {
                }
                txtAmount.setText(Preferences.getFormattedCurrency(context, "" + dblAmount));
                // Field 6 is the status; a non-numeric value throws into the outer catch, which
                // hides the row.
                paymentStatus = Integer.parseInt(strChild[6]);

                // A reused row may still carry another bill's mark-paid tag and listener.
                txtStatus.setTag(null);
                txtStatus.setOnClickListener(null);
                // Only unpaid rows get the mark_as_paid button, tagged with the event id that the
                // click handler reads. Status values other than unpaid and paid set neither text
                // nor tag.
                if (paymentStatus == Utils.TASK_STATE_UNPAID) {
                    String doneText = resources.getString(R.string.mark_as_paid);
                    int doneColor = resources.getColor(R.color.paid);
                    txtStatus.setTextColor(Color.WHITE);
                    txtStatus.setText(doneText);
                    txtStatus.setBackgroundResource(R.drawable.paid_buton_selector);
                    txtStatus.setTag("" + Long.parseLong(strChild[0]));

                } else if (paymentStatus == Utils.TASK_STATE_PAID) {
                    String doneText = resources.getString(R.string.status_paid);
                    int doneColor = resources.getColor(R.color.paid);
                    txtStatus.setTextColor(doneColor);
                    txtStatus.setText(doneText);
                    txtStatus.setBackgroundColor(Color.TRANSPARENT);
                }

                if (paymentStatus == Utils.TASK_STATE_UNPAID) {

                    /**
                     * Listener for mark as paid button
                     */
                    txtStatus.setOnClickListener(new View.OnClickListener() {
                        // Reads the event by its tagged id only to open the date picker on the
                        // event's date; the database is changed only when a date is chosen.
                        public void onClick(View view) {
                            Cursor c = null;
                            try {

                                if (view.getTag() == null)
                                    return;

                                // Stored in the shared field because the date listener below runs
                                // later and reads eventId from there.
                                eventId = Long.parseLong(view.getTag().toString());

                                if (eventId == 0)
                                    return;

                                String where = "_id = " + eventId;

                                c = cr.query(Event.CONTENT_URI, CalendarStyle.PROJECTION, where, null, Event.DEFAULT_SORT_ORDER);

                                if (c.getCount() == 0) {
                                    return;
                                }
                                c.moveToFirst();

                                long millies = c.getLong(c.getColumnIndex(Event.EVENT_DATE));
                                DateSerializer date = new DateSerializer(millies);
                                int cyear = date.getYear();
                                int cmonth = date.getMonth();
                                int cday = date.getDay();

                                DatePickerDialog.OnDateSetListener listener = new DatePickerDialog.OnDateSetListener() {

                                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                                        // The chosen date, built with zeros for the last two
                                        // arguments like the other dates here, is saved as the
                                        // paid date together with the paid status.
                                        DateSerializer dateBox = new DateSerializer(year, monthOfYear, dayOfMonth, 0, 0);

                                        Uri uri = ContentUris.withAppendedId(Event.CONTENT_URI, eventId);

                                        ContentValues values = new ContentValues();
                                        values.put(Event.PAID_DATE, dateBox.getSerializedDate());
                                        values.put(Event.STATUS, Utils.TASK_STATE_PAID);
                                        cr.update(uri, values, null, null);

                                        // Requeries and notifies so the list redraws. The host
                                        // context must be a Summary activity, otherwise the cast
                                        // throws inside this callback.
                                        cursor.requery();
                                        adapter.notifyDataSetChanged();
                                        Summary viewActivity = (Summary) context;
                                        viewActivity.loadContent();
                                        viewActivity.updateWidget();
                                    }
                                };

                                DatePickerDialog dialogBox = new DatePickerDialog(context, listener, cyear, cmonth, cday);
                                dialogBox.setTitle(R.string.event_done_date);
                                dialogBox.show();
                            } catch (Exception e) {
                                e.printStackTrace();
                            } finally {

                                // The query cursor is closed here while the dialog is still open;
                                // the listener only uses eventId, not c.
                                try {
                                    if (c != null) {
                                        c.close();
                                        c = null;
                                    }
                                } catch (Exception e) {
                                }

                            }
                        }
                    });
                }

                // Field 3 is year-month-day with the month in the form Calendar.MONTH uses; the
                // display adds 1, while the DateSerializer below takes it unchanged, matching
                // todaysDate.
                String date = strChild[3];

                String[] strdate = date.split("-");
                int year = Integer.parseInt(strdate[0].trim());
                int month = Integer.parseInt(strdate[1].trim());
                int day = Integer.parseInt(strdate[2].trim());
                String dateValue = Preferences.getFormattedDate(context, year, month + 1, day) + "  ";

                // Field 2 is the category name, shown after the date and before the payable or
                // receivable label.
                String desc = strChild[2];

                int type = Integer.parseInt(strChild[5]);

                String typeVal = "";
                // Types other than payable and receivable leave the label empty and the amount
                // color unchanged.
                if (type == Utils.TYPE_PAYABLE) {
                    typeVal = resources.getString(R.string.payable);
                    txtAmount.setTextColor(context.getResources().getColor(R.color.payable));
                } else if (type == Utils.TYPE_RECEIVABLE) {
                    typeVal = resources.getString(R.string.receivable);
                    txtAmount.setTextColor(context.getResources().getColor(R.color.receivable));
                }

                txtDesc.setText(dateValue + desc + "  " + typeVal);

                String dueDays = "";
                Calendar calendar = Calendar.getInstance(Locale.getDefault());
                int monthNum = calendar.get(Calendar.MONTH);
                int yearNum = calendar.get(Calendar.YEAR);
                int dayNum = calendar.get(Calendar.DAY_OF_MONTH);

                DateSerializer todaysDate = new DateSerializer(yearNum, monthNum, dayNum, 0, 0);
                DateSerializer selectedDate = new DateSerializer(year, month, day, 0, 0);

                // The group is identified by comparing its header text with the same string
                // resources the constructor used.
                String headerText = arrGroupelements[groupPosition];
                if (headerText.equals(resources.getString(R.string.overdue))) {
                    // Overdue counts from the event date to today, and next_ten_days counts from
                    // today to the event date, so both calls pass the earlier date first.
                    String daysBetween = Utils.getDateDifference(selectedDate.getSerializedDate(), todaysDate.getSerializedDate());
                    dueDays = daysBetween + " ago ";
                    txtPriorityColor.setTextSize(54);
                } else if (headerText.equals(resources.getString(R.string.today))) {
                    txtDueDays.setVisibility(View.GONE);
                    txtPriorityColor.setTextSize(38);
                } else if (headerText.equals(resources.getString(R.string.next_ten_days))) {
                    String daysBetween = Utils.getDateDifference(todaysDate.getSerializedDate(), selectedDate.getSerializedDate());
                    dueDays = daysBetween + " more ";
                    txtPriorityColor.setTextSize(54);
                }
                txtDueDays.setText(dueDays);

                // category color
                String values = strChild[7];
                // Holds the category color, or white when none was set. A 0 is still mapped
                // to white here.
                int color = Integer.parseInt(values);

                // A color of 0 is drawn as white, as in the constructor.
                if (color != 0) {
                    txtPriorityColor.setBackgroundColor(color);
                } else {
                    txtPriorityColor.setBackgroundColor(Color.WHITE);
                }

                txtTitle.setVisibility(View.VISIBLE);
                txtDesc.setVisibility(View.VISIBLE);
                txtAmount.setVisibility(View.VISIBLE);
                txtStatus.setVisibility(View.VISIBLE);
                txtPriorityColor.setVisibility(View.VISIBLE);
                bottomLine.setVisibility(View.VISIBLE);
                view.setVisibility(View.VISIBLE);
            }
            if (childPosition % 2 == 0) {
                view.setBackgroundResource(R.drawable.list_selector);
            } else {
                view.setBackgroundResource(R.drawable.list_selector);
            }

        } catch (Exception e) {
            // Any failure while reading the row, such as a missing field or a bad number, hides
            // the row instead of showing partial data.
            txtTitle.setVisibility(View.GONE);
            txtDesc.setVisibility(View.GONE);
            txtAmount.setVisibility(View.GONE);
            txtStatus.setVisibility(View.GONE);
            txtPriorityColor.setVisibility(View.GONE);
            txtDueDays.setVisibility(View.GONE);
            bottomLine.setVisibility(View.GONE);
            view.setVisibility(View.GONE);
        }
        return view;
    }

    /**
     * Every group reports the same count, maxChildCnt, including null padding slots that
     * getChildView hides.
     */
    public int getChildrenCount(int groupPosition) {
        return arrChildelements[groupPosition].length;
    }

    /**
     * Returns the group's array of row strings, not its header text.
     */
    public Object getGroup(int groupPosition) {
        return arrChildelements[groupPosition];
    }

    public int getGroupCount() {
        return arrGroupelements.length;
    }

    /**
     * All groups share id 0.
     */
    public long getGroupId(int groupPosition) {
        return 0;
    }

    /**
     * Draws a header with the group name, its row count and its payable and receivable totals, or
     * the no_events message when the group has no rows.
     */
    public View getGroupView(int groupPosition, boolean isExpanded, View view, ViewGroup viewGroup) {

        if (view == null) {
            LayoutInflater infalInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = infalInflater.inflate(R.layout.list_header, null);
        }

        TextView tv = (TextView) view.findViewById(R.id.item_title);
        TextView tvNoBills = (TextView) view.findViewById(R.id.no_bills);

        LinearLayout PayableRecevable = (LinearLayout) view.findViewById(R.id.payable_receivable);

        int count = 0;
        double dblPayable = 0;
        double dblReceivable = 0;
        boolean isEventAvail = true;

        // Sums field 4 by the type in field 5, so unpaid rows add their outstanding amount as
        // computed in the constructor. For example, payable rows of 70.0 and 100.0 give 170.0.
        for (int i = 0; i < arrChildelements[groupPosition].length; i++) {
            if (arrChildelements[groupPosition][i] != null) {
                String strData = arrChildelements[groupPosition][i];
                String[] saData = strData.split("\t");

                // Rows with only one field, such as the empty string of an empty group, are
                // skipped. A row whose amount or type fails to parse is still counted but adds
                // nothing to the totals.
                if (saData.length > 1) {
                    try {
                        double amount = Double.parseDouble(saData[4].trim());
                        int type = Integer.parseInt(saData[5].trim());

                        if (type == Utils.TYPE_PAYABLE) {
                            dblPayable = dblPayable + amount;
                        } else if (type == Utils.TYPE_RECEIVABLE) {
                            dblReceivable = dblReceivable + amount;
                        }
                    } catch (Exception e) {
                    }
                    count++;
                    isEventAvail = false;
                }
            }
        }

        // isEventAvail stays true only while no row has been counted.
        if (!isEventAvail) {
            // Shrinking the no-bills text to zero size hides it without changing its visibility.
            tvNoBills.setLayoutParams(new RelativeLayout.LayoutParams(0, 0));
            tvNoBills.setText("");
            PayableRecevable.setVisibility(View.VISIBLE);
            TextView tvPayable = (TextView) view.findViewById(R.id.payable);
            tvPayable.setText("" + Preferences.getFormattedCurrency(context, dblPayable + ""));
            TextView textViewReceviable = (TextView) view.findViewById(R.id.receivable);
            textViewReceviable.setText("" + Preferences.getFormattedCurrency(context, dblReceivable + ""));

        } else {
            // For an empty group, the message is placed below the totals area, which is hidden.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.BELOW, R.id.payable_receivable);
            tvNoBills.setLayoutParams(params);
            tvNoBills.setText(resources.getString(R.string.no_events));
            PayableRecevable.setVisibility(View.GONE);
        }

        String headerTitle = arrGroupelements[groupPosition];

        // For example, two overdue rows give a title of the overdue string followed by " - 2".
        if (count > 0) {
            tv.setText(headerTitle + " - " + count);
        } else {
            tv.setText(headerTitle + "");
        }

        if (headerTitle.equals(resources.getString(R.string.overdue))) {
            tv.setBackgroundResource(R.drawable.red_gradient_bg);
        } else if (headerTitle.equals(resources.getString(R.string.today))) {
            tv.setBackgroundResource(R.drawable.blue_gradient_bg);
        } else if (headerTitle.equals(resources.getString(R.string.next_ten_days))) {
            tv.setBackgroundResource(R.drawable.voilet_gradient_bg);
        } else {
            tv.setBackgroundResource(R.drawable.title_gradient_bg);
        }
        // Each header draw expands its group, so groups stay open. The parent passed in must be an
        // ExpandableListView, or the cast throws.
        ExpandableListView lv = (ExpandableListView) viewGroup;
        lv.expandGroup(groupPosition);
        return view;
    }

    /**
     * Returns the adapter's own array, so changes a caller makes to it show up in the adapter.
     */
    public String[] getGroupArray() {
        return arrGroupelements;
    }

    public String[][] getChildArray() {
        return arrChildelements;
    }

    public boolean hasStableIds() {
        return false;
    }

    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

}
