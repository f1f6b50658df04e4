/*
 * Names the columns of the partial payment table, reached through the partial_event content URI,
 * with _ID and _COUNT from BaseColumns.
 */
package com.quavivia.android.bills.trail.db;

import android.net.Uri;
import android.provider.BaseColumns;

public class PartialPayment implements BaseColumns
{
    /**
     * The content URI for this table.
     */
    public static final Uri CONTENT_URI = Uri.parse("content://com.quavivia.android.bills.trail/partial_event");

    /**
     * Columns for the partial payment table.
     */
    public static String EVENT_ID = "event_id";

    public static String SYNC_ID = "sync_id";

    public static String AMOUNT = "amount";

    /**
     * DEFAULT_SORT_ORDER sorts on this column first, ascending, and event_id breaks ties between
     * rows with equal paid_date values.
     */
    public static String PAID_DATE = "paid_date";

    public static String DESCRIPTION = "description";

    public static String CREATED_DATE = "created_date";

    public static String EXTRA_ONE = "extra_one";

    public static String EXTRA_TWO = "extra_two";

    public static String EXTRA_THREE = "extra_three";

    public static String EXTRA_FOUR = "extra_four";

    public static String EXTRA_FIVE = "extra_five";

    public static String EXTRA_SIX = "extra_six";

    public static String EXTRA_SEVEN = "extra_seven";

    public static String EXTRA_EIGHT = "extra_eight";

    /**
     * Uses the same is_mark_deleted column name as Event's IS_DELETED.
     */
    public static String IS_DELETED = "is_mark_deleted";

    public static String MODIFIED_DATE = "modified_date";

    /**
     * The default sort order for this table
     */
    public static final String DEFAULT_SORT_ORDER = PAID_DATE + " ASC , " + EVENT_ID + " ASC ";

}
