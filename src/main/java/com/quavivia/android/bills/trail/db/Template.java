/*
 * Names the columns of the template table and its content URI, with _ID from BaseColumns. Many of
 * its names, such as title, type, amount and payment_date, match columns of Event.
 */
package com.quavivia.android.bills.trail.db;

import android.net.Uri;
import android.provider.BaseColumns;

public class Template implements BaseColumns
{
    /**
     * The content URI for this table.
     */
    public static final Uri CONTENT_URI = Uri.parse("content://com.quavivia.android.bills.trail/template");

    /**
     * Columns for the template table.
     */
    public static String TITLE = "title";

    public static String TYPE = "type";

    public static String CATERGORY_ID = "category_id";

    public static String AMOUNT = "amount";

    public static String REMINDER_TIME = "reminder_time";

    public static String REMIND_BEFORE = "remind_before";

    public static String REMINDER_DATE = "reminder_date";

    /**
     * Reads reminder_type, while RecursiveEvent's constant of the same name reads status, so
     * queries must take the constant from the right class.
     */
    public static String RECURSIVE_TYPE = "reminder_type";

    public static String EVENT_DATE = "payment_date";

    public static String PAID_DATE = "paid_date";

    /**
     * EVENT_START_TIME and EVENT_END_TIME read the start_time and end_time columns.
     */
    public static String EVENT_START_TIME = "start_time";

    public static String EVENT_END_TIME = "end_time";

    public static String DESCRIPTION = "description";

    public static String STATUS = "status";

    /**
     * In this table auto-pay has its own is_autopay column.
     */
    public static String IS_AUTO_PAY = "is_autopay";

    public static String CREATED_DATE = "created_date";

    public static String PRIORITY_ID = "priority_id";

    public static String IS_DELETED = "is_deleted";

    public static String MODIFIED_DATE = "modified_date";

    public static String SYNC_ID = "sync_id";

    public static String EXTRA_ONE = "extra_one";

    public static String EXTRA_TWO = "extra_two";

    public static String EXTRA_THREE = "extra_three";

    /**
     * The default sort order for this table
     */
    public static final String DEFAULT_SORT_ORDER = TITLE + " ASC";

}
