package com.quavivia.android.bills.trail.db;

import android.net.Uri;
import android.provider.BaseColumns;

public class PriorityLevel implements BaseColumns
{
    /**
     * The content URI for this table.
     */
    public static final Uri CONTENT_URI = Uri.parse("content://com.quavivia.android.bills.trail/priority");

    public static final String IS_DELETED = "is_deleted";

    public static final String MODIFIED_DATE = "modified_date";

    public static final String SYNC_ID = "sync_id";

    /**
     * Columns for the priority table.
     */
    public static String PRIORITY_NAME = "priority_name";

    public static String DESCRIPTION = "description";

    public static String COLOR = "color";

    public static String CREATED_DATE = "created_date";

    /**
     * The default sort order for this table
     */
    public static final String DEFAULT_SORT_ORDER = PRIORITY_NAME + " ASC";

}
