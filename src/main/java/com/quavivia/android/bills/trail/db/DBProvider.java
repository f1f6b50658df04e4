/*
 * Stores the bills app's data in one SQLite database and exposes its six tables through a
 * ContentProvider that picks the table by exact Uri match. DatabaseHelper builds five tables and
 * seeds the default categories. addNewFields runs before every query and insert: it probes the
 * events table and, when a later column is missing, adds the newer columns and creates the partial
 * payment table. Insert fills defaults and rejects rows that lack required fields, delete clears
 * or detaches dependent rows before removing, and update needs a row id in the Uri; each of the
 * three notifies observers afterwards. Static helpers at the end read totals back through the
 * ContentResolver using SQL sum and count.
 */
package com.quavivia.android.bills.trail.db;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.graphics.Color;
import android.net.Uri;
import android.text.TextUtils;

import com.quavivia.android.bills.trail.Utils;

import java.util.HashMap;

/**
 * Each CRUD method maps its Uri to a table by comparing it with the CONTENT_URI constants using
 * equals. A Uri with extra segments or query parameters therefore matches none and raises
 * IllegalArgumentException, unless delete or update has first stripped the row id from it.
 */
public class DBProvider extends ContentProvider {

    /**
     * Authority string for this provider; the CONTENT_URI constants matched below are read from
     * Event, Template and the other classes, not built here.
     */
    public static final String AUTHORITY = "com.quavivia.android.bills.trail";

    private static final String TAG = "BillsProvider";

    /**
     * Raising DATABASE_VERSION makes SQLiteOpenHelper call onUpgrade on existing installs, which
     * drops and recreates the tables and discards stored data. Columns added since the first
     * schema go through addNewFields instead.
     */
    private static final String DATABASE_NAME = "smbills.db";
    private static final int DATABASE_VERSION = 2;
    /**
     * Table names shared by the create statements, the Uri routing in query, insert, delete and
     * update, and the cascading SQL in delete.
     */
    private static final String EVENT_TABLE = "events";
    private static final String TEMPLATE_TABLE = "template";
    private static final String CATEGORIES_TABLE = "categories";
    private static final String PRIORITY_TABLE = "priority";
    private static final String RECURSIVE_EVENT_TABLE = "recursive_events";
    private static final String PARTIAL_PAYMENT_TABLE = "partial_payment";


    /**
     * Schema for events. _id is declared INTEGER PRIMARY KEY, so it aliases SQLite's rowid and is
     * the value db.insert returns and insert appends to the result Uri. Columns typed LONG get
     * NUMERIC affinity under SQLite's rules, while AMOUNT here is TEXT and is summed by the
     * helpers below through SQLite's conversion of numeric text.
     */
    static String DATABASE_CREATE1 = "create table " + EVENT_TABLE + "( _id"
            + " INTEGER PRIMARY KEY  , "
            + Event.TITLE + " TEXT , "
            + Event.RECURSIVE_ID + " LONG  , "
            + Event.TYPE + " INTEGER  , "
            + Event.CATERGORY_ID + " LONG  , "
            + Event.PRIORITY_ID + " LONG  , "
            + Event.SYNC_ID + " TEXT  , "
            + Event.AMOUNT + " TEXT  , "

            + Event.IS_REMIND + " INTEGER  , "
            + Event.REMIND_BEFORE + " INTEGER  , "
            + Event.REMINDER_DATE + " LONG  , "
            + Event.EVENT_DATE + " LONG  , "
            + Event.PAID_DATE + " LONG  , "
            + Event.INVOICE_EMITTED + " LONG  , "
            + Event.INVOICE_DUE + " LONG  , "
            + Event.STATUS + " INTEGER  , "
            + Event.DESCRIPTION + " TEXT  , "

            + Event.REFERENCE_NUMBER + " TEXT  , "
            + Event.EXTRA_ONE + " TEXT  , "
            + Event.EXTRA_TWO + " TEXT  , "
            + Event.PH_NUMBER + " TEXT  , "
            + Event.IS_AUTO_PAY + " INTEGER  , "


            + Event.CREATED_DATE + " LONG  ); ";

    /**
     * Schema for template rows; unlike events, AMOUNT is LONG, there is no recurrence link or
     * IS_REMIND flag, and start and end time columns are added.
     */
    static String DATABASE_CREATE2 = "create table " + TEMPLATE_TABLE + "( _id"
            + " INTEGER PRIMARY KEY  , "
            + Template.TITLE + " TEXT , "
            + Template.TYPE + " INTEGER  , "
            + Template.CATERGORY_ID + " LONG  , "
            + Template.PRIORITY_ID + " LONG  , "
            + Template.AMOUNT + " LONG  , "

            + Template.REMIND_BEFORE + " INTEGER  , "
            + Template.REMINDER_DATE + " LONG  , "
            + Template.EVENT_DATE + " LONG  , "
            + Template.PAID_DATE + " LONG  , "
            + Template.EVENT_START_TIME + " LONG  , "
            + Template.EVENT_END_TIME + " LONG  , "
            + Template.STATUS + " INTEGER  , "
            + Template.DESCRIPTION + " TEXT  , "
            + Template.IS_AUTO_PAY + " INTEGER , "

            + Template.EXTRA_ONE + " TEXT  , "
            + Template.EXTRA_TWO + " TEXT  , "
            + Template.EXTRA_THREE + " TEXT  , "

            + Template.CREATED_DATE + " LONG ); ";


    /**
     * Schema for recurring event definitions; event rows point back to one of these through
     * RECURSIVE_ID, which delete uses to remove or detach them.
     */
    static String DATABASE_CREATE3 = "create table " + RECURSIVE_EVENT_TABLE + "( _id"
            + " INTEGER PRIMARY KEY  , "
            + RecursiveEvent.TITLE + " TEXT , "
            + RecursiveEvent.RECURSIVE_ID + " LONG  , "
            + RecursiveEvent.TYPE + " INTEGER  , "
            + RecursiveEvent.CATERGORY_ID + " LONG  , "
            + RecursiveEvent.PRIORITY_ID + " LONG  , "
            + RecursiveEvent.AMOUNT + " LONG  , "

            + RecursiveEvent.REMIND_BEFORE + " INTEGER  , "
            + RecursiveEvent.REMINDER_DATE + " LONG  , "
            + RecursiveEvent.EVENT_DATE + " LONG  , "
            + RecursiveEvent.PAID_DATE + " LONG  , "
            + RecursiveEvent.IS_AUTO_PAY + " LONG  , "
            + RecursiveEvent.EVENT_END_TIME + " LONG  , "
            + RecursiveEvent.RECURSIVE_TYPE + " INTEGER  , "
            + RecursiveEvent.DESCRIPTION + " TEXT  , "
            + RecursiveEvent.RECURSIVE_IS_REMIND + " LONG  , "
            + RecursiveEvent.RECURSIVE_END_DATE + " LONG  , "

            + RecursiveEvent.EXTRA_ONE + " TEXT  , "
            + RecursiveEvent.EXTRA_TWO + " TEXT  , "
            + RecursiveEvent.EXTRA_THREE + " TEXT  , "


            + RecursiveEvent.CREATED_DATE + " LONG  ); ";

    /**
     * Schema for categories. Helper onCreate fills it from defaultCategories, and events,
     * templates and recurring events store the _id in CATERGORY_ID, with 0 meaning none once a
     * category has been deleted.
     */
    static String DATABASE_CREATE4 = "create table " + CATEGORIES_TABLE + "( _id"
            + " INTEGER PRIMARY KEY  , "
            + Category.CATERGORY_NAME + " TEXT , "
            + Category.CATERGORY_TYPE + " INTEGER , "
            + Category.CATERGORY_DESCRIPTION + " TEXT , "
            + Category.COLOR + " INTEGER  , "
            + Category.IS_DELETED + " INTEGER  , "
            + Category.EXTRA_ONE + " TEXT  , "
            + Category.EXTRA_TWO + " TEXT  , "

            + Category.CREATED_DATE + " LONG); ";

    /**
     * Schema for priority levels, referenced by PRIORITY_ID in events, templates and recurring
     * events; delete resets those references to 0.
     */
    static String DATABASE_CREATE5 = "create table " + PRIORITY_TABLE + "( _id"
            + " INTEGER PRIMARY KEY  , "
            + PriorityLevel.PRIORITY_NAME + " TEXT , "
            + PriorityLevel.DESCRIPTION + " TEXT , "
            + PriorityLevel.COLOR + " INTEGER , "
            + Category.CREATED_DATE + " LONG ); ";
    /**
     * Schema for partial payments, each tied to an event by EVENT_ID. This statement is not in
     * statements, so a fresh install only gets the table when addNewFields runs it on the first
     * query or insert.
     */
    final static String DATABASE_CREATE6 = "create table " + PARTIAL_PAYMENT_TABLE + "( _id"
            + " INTEGER PRIMARY KEY  , "
            + PartialPayment.EVENT_ID + " LONG  , "
            + PartialPayment.SYNC_ID + " TEXT  , "
            + PartialPayment.AMOUNT + " TEXT  , "
            + PartialPayment.PAID_DATE + " LONG  , "
            + PartialPayment.DESCRIPTION + " TEXT  , "
            + PartialPayment.CREATED_DATE + " LONG  , "

            + PartialPayment.EXTRA_ONE + " TEXT ,"
            + PartialPayment.EXTRA_TWO + " TEXT ,"
            + PartialPayment.EXTRA_THREE + " TEXT ,"
            + PartialPayment.EXTRA_FOUR + " TEXT ,"
            + PartialPayment.EXTRA_FIVE + " TEXT ,"
            + PartialPayment.EXTRA_SIX + " TEXT ,"
            + PartialPayment.EXTRA_SEVEN + " TEXT ,"
            + PartialPayment.EXTRA_EIGHT + " TEXT ,"
            + PartialPayment.IS_DELETED + " TEXT ,"
            + PartialPayment.MODIFIED_DATE + " TEXT   ); ";
    /**
     * Executed in order by DatabaseHelper.onCreate; only the first five create statements are
     * listed, and the sixth is run from addNewFields.
     */
    static String[] statements = {DATABASE_CREATE1, DATABASE_CREATE2, DATABASE_CREATE3, DATABASE_CREATE4, DATABASE_CREATE5};

    /**
     * Names seeded into categories when the database is created, paired by index with
     * defaultCategoriesColors. Both arrays hold 33 entries and must stay the same length, because
     * onCreate reads a colour for every name and a shorter colour array would throw
     * ArrayIndexOutOfBoundsException.
     */
    static String[] defaultCategories = {"Insurance",
            "Tax",
            "Interest",
            "Fuel",
            "Loan",
            "Books/Magazines",
            "Cell Phone",
            "Shopping",
            "Rent",
            "Vacation",
            "Groceries",
            "Transportation",
            "Family",
            "Electricity",
            "Gifts",
            "Charity",
            "Education",
            "House Repair",
            "Movies",
            "Salary",
            "Friends",
            "Sport",
            "Utilities",
            "Miscellaneous",
            "Gas",
            "Internet",
            "Cable/Dish",
            "Entertainment",
            "Automobile",
            "Medical",
            "Air Tickets",
            "Hotel/Lodging",
            "Electronic Items"};
    /**
     * Colours parsed once, when the class loads, into packed ARGB ints by Color.parseColor; entry
     * i belongs to defaultCategories[i].
     */
    static int[] defaultCategoriesColors = {Color.parseColor("#FFD700"),
            Color.parseColor("#003366"),
            Color.parseColor("#999966"),
            Color.parseColor("#763939"),
            Color.parseColor("#654529"),
            Color.parseColor("#e05e02"),
            Color.parseColor("#9195a0"),
            Color.parseColor("#6e06c9"),
            Color.parseColor("#4f60ff"),
            Color.parseColor("#0c68fc"),
            Color.parseColor("#067fdb"),
            Color.parseColor("#663300"),
            Color.parseColor("#04bfe0"),
            Color.parseColor("#b53b88"),
            Color.parseColor("#06c9bc"),
            Color.parseColor("#00FFCC"),
            Color.parseColor("#04db9a"),
            Color.parseColor("#04c966"),
            Color.parseColor("#02dd1f"),
            Color.parseColor("#56af08"),
            Color.parseColor("#a122a9"),
            Color.parseColor("#b8d306"),
            Color.parseColor("#d3be04"),
            Color.parseColor("#b5a942"),
            Color.parseColor("#000000"),
            Color.parseColor("#ff8a73"),
            Color.parseColor("#d38106"),
            Color.parseColor("#ed5f07"),
            Color.parseColor("#1D83AE"),
            Color.parseColor("#A39A91"),
            Color.parseColor("#69C641"),
            Color.parseColor("#CB9D00"),
            Color.parseColor("#a5c930")};

    static String[] defaultAccounts = {"Personal"};

    static String[] defaultDescriptions = {"Personal Account"};


    /**
     * This class helps open, create, and upgrade the database file.
     */
    private static class DatabaseHelper extends SQLiteOpenHelper {

        /**
         * Opens DATABASE_NAME at DATABASE_VERSION with the default cursor factory. The file is
         * only opened, created or upgraded when getWritableDatabase is first called.
         */
        DatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        /**
         * Runs only when the database file does not exist yet. It creates the five tables, then
         * inserts one category row per default name with its colour. Because it calls db.insert
         * directly, the provider's insert defaults are bypassed and description and created date
         * stay null for these rows.
         */
        @Override
        public void onCreate(SQLiteDatabase db) {
            for (String statement : statements) {
                db.execSQL(statement);
            }

            //insert default categories
            int position = 0;
            for (String categ : defaultCategories) {
                ContentValues values = new ContentValues();
                values.clear();
                values.put(Category.CATERGORY_NAME, categ);
                values.put(Category.COLOR, defaultCategoriesColors[position]);
                db.insert(CATEGORIES_TABLE, null, values);
                position++;
            }
        }

        /**
         * Drops the five tables created by onCreate and rebuilds them, so stored events, templates
         * and categories are lost and the default categories are seeded again. The partial payment
         * table is not in this list. When addNewFields later finds the recreated events table
         * without its newer columns, its create statement for that table throws and is caught.
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            db.execSQL("DROP TABLE IF EXISTS " + EVENT_TABLE);
            db.execSQL("DROP TABLE IF EXISTS " + CATEGORIES_TABLE);
            db.execSQL("DROP TABLE IF EXISTS " + TEMPLATE_TABLE);
            db.execSQL("DROP TABLE IF EXISTS " + PRIORITY_TABLE);
            db.execSQL("DROP TABLE IF EXISTS " + RECURSIVE_EVENT_TABLE);

            onCreate(db);
        }

        /**
         * Turns write-ahead logging off on every open, so the connection uses SQLite's rollback
         * journal.
         */
        @Override
        public void onOpen(SQLiteDatabase db) {
            super.onOpen(db);
            db.disableWriteAheadLogging();
        }
    }

    /**
     * Created in onCreate and shared by every instance method. The static helpers cannot reach it
     * and go through the ContentResolver instead.
     */
    private DatabaseHelper mOpenHelper;


    /**
     * Only constructs the helper; the database file is not touched until the first
     * getWritableDatabase call from query, insert, delete or update.
     */
    @Override
    public boolean onCreate() {
        mOpenHelper = new DatabaseHelper(getContext());
        return true;
    }

    /**
     * Handles query requests for the provider's tables
     *
     * @param uri           content Uri
     * @param projection
     * @param selection     Column for where clause
     * @param selectionArgs
     * @param sortOrder
     * @return cursor over the results of the query
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {

        // The Uri selects a single table. Projection, selection, arguments and order pass straight
        // through to SQLiteQueryBuilder, with no grouping or having.
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

        if (uri.equals(Event.CONTENT_URI)) {
            qb.setTables(EVENT_TABLE);
        } else if (uri.equals(Template.CONTENT_URI)) {
            qb.setTables(TEMPLATE_TABLE);
        } else if (uri.equals(Category.CONTENT_URI)) {
            qb.setTables(CATEGORIES_TABLE);
        } else if (uri.equals(PriorityLevel.CONTENT_URI)) {
            qb.setTables(PRIORITY_TABLE);
        } else if (uri.equals(RecursiveEvent.CONTENT_URI)) {
            qb.setTables(RECURSIVE_EVENT_TABLE);
        } else if (uri.equals(PartialPayment.CONTENT_URI)) {
            qb.setTables(PARTIAL_PAYMENT_TABLE);
        } else {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }


        // A writable database is opened even for reads because addNewFields may need to ALTER
        // tables or create one before the query runs. Without that step, a query naming a column
        // added there would fail on a database that still lacks it.
        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        addNewFields(db);
        // The returned cursor stays open, and the caller must close it.
        Cursor c = qb.query(db, projection, selection, selectionArgs, null,
                null, sortOrder);
        //tell the cursor to register a content observer to observe changes to the given uri to execute the query
        c.setNotificationUri(getContext().getContentResolver(), uri);
        return c;
    }

    /**
     * Handles query requests for the provider's tables, with grouping
     *
     * @param uri           content Uri
     * @param projection
     * @param selection     Column for where clause
     * @param selectionArgs
     * @param sortOrder
     * @param having
     * @param groupBy
     * @return cursor over the results of the query
     */
    public Cursor query(Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder, String having, String groupBy) {
        // Not an override of ContentProvider.query, so ContentResolver calls never reach it; it
        // can only be called on a DBProvider instance. It differs from the five-argument version
        // only by passing groupBy and having to the builder.
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

        if (uri.equals(Event.CONTENT_URI)) {
            qb.setTables(EVENT_TABLE);
        } else if (uri.equals(Template.CONTENT_URI)) {
            qb.setTables(TEMPLATE_TABLE);
        } else if (uri.equals(Category.CONTENT_URI)) {
            qb.setTables(CATEGORIES_TABLE);
        } else if (uri.equals(PriorityLevel.CONTENT_URI)) {
            qb.setTables(PRIORITY_TABLE);
        } else if (uri.equals(RecursiveEvent.CONTENT_URI)) {
            qb.setTables(RECURSIVE_EVENT_TABLE);
        } else if (uri.equals(PartialPayment.CONTENT_URI)) {
            qb.setTables(PARTIAL_PAYMENT_TABLE);
        } else {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }


        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        addNewFields(db);
        // SQLiteQueryBuilder.query takes groupBy before having, so the two arguments appear here
        // in the reverse of this method's parameter order.
        Cursor c = qb.query(db, projection, selection, selectionArgs, groupBy,
                having, sortOrder);
        //tell the cursor to register a content observer to observe changes to the given uri to execute the query
        c.setNotificationUri(getContext().getContentResolver(), uri);
        return c;
    }

    /**
     * Handles insert requests for the provider's tables
     *
     * @param uri    the content Uri
     * @param values The values to be inserted
     * @return Uri instance of row; throws SQLException in case of failure
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Insert the values in the database
        ContentValues intialValues;
        // The caller's values are copied, so the defaults added below never change the caller's
        // ContentValues. A null argument starts from an empty set, which then fails the required
        // title, name or event id check of whichever table the Uri selects.
        if (values != null) {
            intialValues = new ContentValues(values);
        } else {
            intialValues = new ContentValues();
        }
        Uri urlRet = null;
        String table = "";
        // One timestamp is taken before branching and reused for every defaulted date, so a row
        // given neither event date nor created date gets the same value in both.
        DateSerializer dateSerializer = new DateSerializer();
        Long l = dateSerializer.getSerializedDate();

        // Events need a title. Category, priority and amount default to the string "0", which the
        // NUMERIC-affinity id columns store as the integer 0, the same "none" value delete writes.
        // IS_REMIND defaults to Utils.REMIND_NO.
        if (uri.equals(Event.CONTENT_URI)) {
            table = EVENT_TABLE;
            urlRet = Event.CONTENT_URI;
            if (intialValues.containsKey(Event.TITLE) == false) // Check for the title of the event
            {
                throw new IllegalArgumentException("Event title is missing ");
            }
            if (intialValues.containsKey(Event.CATERGORY_ID) == false) // Check for the categ id of the event
            {
                intialValues.put(Event.CATERGORY_ID, "0");
            }
            if (intialValues.containsKey(Event.PRIORITY_ID) == false) // Check for the priority id of the event
            {
                intialValues.put(Event.PRIORITY_ID, "0");
            }
            if (intialValues.containsKey(Event.AMOUNT) == false) // Check for the amount of the event
            {
                intialValues.put(Event.AMOUNT, "0");
            }
            if (intialValues.containsKey(Event.EVENT_DATE) == false) // Check for the event date of the event
            {
                intialValues.put(Event.EVENT_DATE, l);
            }
            if (intialValues.containsKey(Event.IS_REMIND) == false) // Check for the reminder is activate or not of the event
            {
                intialValues.put(Event.IS_REMIND, Utils.REMIND_NO);
            }
            if (intialValues.containsKey(Event.CREATED_DATE) == false) // Check for the creation of the event
            {
                intialValues.put(Event.CREATED_DATE, l);
            }


        } else if (uri.equals(Template.CONTENT_URI)) {
            table = TEMPLATE_TABLE;
            urlRet = Template.CONTENT_URI;
            // Templates need a title, and category, priority and amount default to "0" as for
            // events, but no reminder flag is defaulted.
            if (intialValues.containsKey(Template.TITLE) == false) // Check for the title of the template event
            {
                throw new IllegalArgumentException("Template title is missing ");
            }
            if (intialValues.containsKey(Template.CATERGORY_ID) == false) // Check for the categ id of the template event
            {
                intialValues.put(Template.CATERGORY_ID, "0");
            }
            if (intialValues.containsKey(Template.PRIORITY_ID) == false) // Check for the priority id of the template event
            {
                intialValues.put(Template.PRIORITY_ID, "0");
            }
            if (intialValues.containsKey(Template.AMOUNT) == false) // Check for the amount of the template event
            {
                intialValues.put(Template.AMOUNT, "0");
            }
            if (intialValues.containsKey(Template.EVENT_DATE) == false) // Check for the event date of the template event
            {
                intialValues.put(Event.EVENT_DATE, l);
            }
            if (intialValues.containsKey(Event.CREATED_DATE) == false) // Check for the creation of the template event
            {
                intialValues.put(Event.CREATED_DATE, l);
            }

        } else if (uri.equals(Category.CONTENT_URI)) {
            table = CATEGORIES_TABLE;
            urlRet = Category.CONTENT_URI;
            // Categories need a name. The description defaults to an empty string, and no colour
            // is defaulted, so a category inserted without COLOR stores null there.
            if (intialValues.containsKey(Category.CATERGORY_NAME) == false) // Check for the title of the category
            {
                throw new IllegalArgumentException("Category name is not specified ");
            }
            if (intialValues.containsKey(Category.CATERGORY_DESCRIPTION) == false) // Check for the description of the category
            {
                intialValues.put(Category.CATERGORY_DESCRIPTION, "");
            }
            if (intialValues.containsKey(Category.CREATED_DATE) == false) // Check for the creation date of the category
            {
                intialValues.put(Category.CREATED_DATE, l);
            }

        } else if (uri.equals(PriorityLevel.CONTENT_URI)) {
            table = PRIORITY_TABLE;
            urlRet = PriorityLevel.CONTENT_URI;
            // Same pattern as categories: a name is required, and the description is defaulted to
            // an empty string and the created date to the shared timestamp.
            if (intialValues.containsKey(PriorityLevel.PRIORITY_NAME) == false) // Check for the title of the priority
            {
                throw new IllegalArgumentException("Priority name is not specified ");
            }
            if (intialValues.containsKey(PriorityLevel.DESCRIPTION) == false) // Check for the description of the priority
            {
                intialValues.put(PriorityLevel.DESCRIPTION, "");
            }
            if (intialValues.containsKey(PriorityLevel.CREATED_DATE) == false) // Check for the creation date of the priority
            {
                intialValues.put(PriorityLevel.CREATED_DATE, l);
            }


        } else if (uri.equals(RecursiveEvent.CONTENT_URI)) {
            table = RECURSIVE_EVENT_TABLE;
            urlRet = RecursiveEvent.CONTENT_URI;
            // Recurring events need a title and get the same id, amount and date defaults as
            // events, but no reminder default.
            if (intialValues.containsKey(RecursiveEvent.TITLE) == false) // Check for the title of the recursive event
            {
                throw new IllegalArgumentException("RecursiveEvent title is missing ");
            }
            if (intialValues.containsKey(RecursiveEvent.CATERGORY_ID) == false) // Check for the categ id of the recursive event
            {
                intialValues.put(RecursiveEvent.CATERGORY_ID, "0");
            }
            if (intialValues.containsKey(RecursiveEvent.PRIORITY_ID) == false) // Check for the priority id of the recursive event
            {
                intialValues.put(RecursiveEvent.PRIORITY_ID, "0");
            }
            if (intialValues.containsKey(RecursiveEvent.AMOUNT) == false) // Check for the amount of the recursive event
            {
                intialValues.put(RecursiveEvent.AMOUNT, "0");
            }
            if (intialValues.containsKey(RecursiveEvent.EVENT_DATE) == false) // Check for the event date of the recursive event
            {
                intialValues.put(RecursiveEvent.EVENT_DATE, l);
            }
            if (intialValues.containsKey(RecursiveEvent.CREATED_DATE) == false) // Check for the creation of the recursive event
            {
                intialValues.put(RecursiveEvent.CREATED_DATE, l);
            }

        } else if (uri.equals(PartialPayment.CONTENT_URI)) {
            table = PARTIAL_PAYMENT_TABLE;
            urlRet = PartialPayment.CONTENT_URI;
            // Partial payments must name both their event and the amount; only the paid and
            // created dates are defaulted, and nothing here checks that EVENT_ID matches an
            // existing event.
            if (intialValues.containsKey(PartialPayment.EVENT_ID) == false) // Check for the event id
            {
                throw new IllegalArgumentException("Event Id is missing ");
            }
            if (intialValues.containsKey(PartialPayment.AMOUNT) == false) // Check for the amount
            {
                throw new IllegalArgumentException("Amount is missing ");
            }
            if (intialValues.containsKey(PartialPayment.PAID_DATE) == false) // Check for the paid date
            {
                intialValues.put(PartialPayment.PAID_DATE, l);
            }

            if (intialValues.containsKey(PartialPayment.CREATED_DATE) == false) // Check for the creation date of the partial payment
            {
                intialValues.put(PartialPayment.CREATED_DATE, l);
            }

        } else {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }


        // addNewFields runs before the insert, so a first insert on a new install can already
        // target the partial payment table or a later column.
        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        addNewFields(db);
        //get the row Id, specific Id of the newly added as inserted
        long rowID = db.insert(table, null, intialValues);

        //if succeeded return with the row with its specific ID
        if (rowID > 0) {
            // For example, a new row with id 12 yields the table's CONTENT_URI with 12 appended;
            // observers are notified on that row Uri, which also reaches cursors registered on the
            // table Uri with descendants.
            Uri rowUri = ContentUris.withAppendedId(urlRet, rowID);
            //Notify observers of the change
            getContext().getContentResolver().notifyChange(rowUri, null);

            return rowUri;
        }

        // Reached when db.insert reports failure with -1, so callers get an exception rather than
        // a null Uri.
        throw new SQLException("Failed to insert row into " + uri);
    }

    /**
     * Handles delete requests for the provider's tables
     *
     * @param uri           content Uri
     * @param selection     Column name for WHERE clause
     * @param selectionArgs Values to be matched in the selection
     * @return the number of row effected
     */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int count = 0;
        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        String table = "";
        String rowId = "";
        // A Uri with a second path segment addresses one row: that segment becomes rowId and is
        // cut out so the Uri can match a base CONTENT_URI, e.g. a Uri ending in /42 yields rowId
        // "42". Without a second segment, get(1) throws, the catch leaves rowId empty and the Uri
        // unchanged, and the delete uses the caller's selection alone.
        try {
            rowId = uri.getPathSegments().get(1);
            uri = Uri.parse(uri.toString().replace("/" + rowId, ""));

        } catch (Exception ex) {
            // no row id in the uri
        }

        if (uri.equals(Event.CONTENT_URI)) {
            // Before the event row is removed, the partial payments whose EVENT_ID equals the row
            // id are deleted, so no payment is left pointing at the removed event.
            table = EVENT_TABLE;
            //Delete all partial payments
            db.execSQL("DELETE FROM " + PARTIAL_PAYMENT_TABLE + "  where " + PartialPayment.EVENT_ID + " = ?", new Object[]{rowId});

        } else if (uri.equals(Template.CONTENT_URI)) {
            table = TEMPLATE_TABLE;
        } else if (uri.equals(Category.CONTENT_URI)) {
            table = CATEGORIES_TABLE;
            //update all the related events about this category to set to be 0
            db.execSQL("UPDATE " + EVENT_TABLE + "  SET  " + Event.CATERGORY_ID + " = 0   where " + Event.CATERGORY_ID + " = ?", new Object[]{rowId});
            // Templates and recurring events get the same reset as events, so every table that
            // stores a CATERGORY_ID falls back to 0. The per-category totals then report these
            // rows under key 0.
            db.execSQL("UPDATE " + TEMPLATE_TABLE + "  SET  " + Template.CATERGORY_ID + " = 0   where " + Template.CATERGORY_ID + " = ?", new Object[]{rowId});
            db.execSQL("UPDATE " + RECURSIVE_EVENT_TABLE + "  SET  " + RecursiveEvent.CATERGORY_ID + " = 0   where " + RecursiveEvent.CATERGORY_ID + " = ?", new Object[]{rowId});


        } else if (uri.equals(PriorityLevel.CONTENT_URI)) {
            table = PRIORITY_TABLE;
            //update all the related events about this priority to set to be 0
            db.execSQL("UPDATE " + EVENT_TABLE + "  SET  " + Event.PRIORITY_ID + " = 0   where " + Event.PRIORITY_ID + " = ?", new Object[]{rowId});
            // Templates and recurring events are reset as well, covering every table with a
            // PRIORITY_ID column.
            db.execSQL("UPDATE " + TEMPLATE_TABLE + "  SET  " + Template.PRIORITY_ID + " = 0   where " + Template.PRIORITY_ID + " = ?", new Object[]{rowId});
            db.execSQL("UPDATE " + RECURSIVE_EVENT_TABLE + "  SET  " + RecursiveEvent.PRIORITY_ID + " = 0   where " + RecursiveEvent.PRIORITY_ID + " = ?", new Object[]{rowId});

        } else if (uri.equals(RecursiveEvent.CONTENT_URI)) {
            table = RECURSIVE_EVENT_TABLE;
            // delete the related events with status 2 and detach the others
            db.execSQL("DELETE FROM " + EVENT_TABLE + "  where " + Event.RECURSIVE_ID + " = ? AND " + Event.STATUS + " = 2", new Object[]{rowId});
            // The update runs after the delete, so it only detaches events that survived, those
            // whose status is not 2, by setting RECURSIVE_ID to 0. Reversing the two steps would
            // detach the status 2 rows first and keep them.
            db.execSQL("UPDATE " + EVENT_TABLE + "  SET  " + Event.RECURSIVE_ID + " = 0   where " + Event.RECURSIVE_ID + " = ?", new Object[]{rowId});

        } else if (uri.equals(PartialPayment.CONTENT_URI)) {
            // Deleting a partial payment has no cascade.
            table = PARTIAL_PAYMENT_TABLE;

        } else {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }

        // With a row id, the caller's selection is ANDed after _id=?, e.g. rowId "42" and
        // selection "x = ?" give "_id=? AND (x = ?)" bound to {"42", caller args}. Without one,
        // only the caller's selection limits the delete.
        if (rowId != "") {
            //if ID exists

            count = db.delete(table, "_id=?" + (!TextUtils.isEmpty(selection) ? " AND (" + selection + ')' : ""), prependArg(rowId, selectionArgs));
        } else {
            //if not exists
            count = db.delete(table, (!TextUtils.isEmpty(selection) ? "  (" + selection + ')' : ""), selectionArgs);
        }
        //Notify observers of the change
        getContext().getContentResolver().notifyChange(uri, null);
        // This is the count from db.delete alone; rows removed or changed by the cascading
        // statements above are not included.
        return count;
    }

    /**
     * Handles update requests for the provider's tables
     *
     * @param uri           content Uri
     * @param values        updated values
     * @param selection     Column name for WHERE clause
     * @param selectionArgs values to be matched in the selection
     * @return the number of rows affected
     */
    @Override
    public int update(Uri uri, ContentValues values, String selection,
                      String[] selectionArgs) {

        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        String table = "";
        // Update expects a row id as the second path segment. get(1) throws
        // IndexOutOfBoundsException for a base Uri, so there is no update by selection alone.
        String rowId = uri.getPathSegments().get(1);
        uri = Uri.parse(uri.toString().replace("/" + rowId, ""));
        if (uri.equals(Event.CONTENT_URI)) {
            table = EVENT_TABLE;
            uri = Event.CONTENT_URI;

        } else if (uri.equals(Template.CONTENT_URI)) {
            table = TEMPLATE_TABLE;
            uri = Template.CONTENT_URI;
        } else if (uri.equals(Category.CONTENT_URI)) {
            table = CATEGORIES_TABLE;
            uri = Category.CONTENT_URI;
        } else if (uri.equals(PriorityLevel.CONTENT_URI)) {
            table = PRIORITY_TABLE;
            uri = PriorityLevel.CONTENT_URI;
        } else if (uri.equals(RecursiveEvent.CONTENT_URI)) {
            table = RECURSIVE_EVENT_TABLE;
            uri = RecursiveEvent.CONTENT_URI;
        } else if (uri.equals(PartialPayment.CONTENT_URI)) {
            table = PARTIAL_PAYMENT_TABLE;
            uri = PartialPayment.CONTENT_URI;
        } else {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }

        // The row id is bound to _id=?, and any caller selection is ANDed after it, so at most one
        // row changes. The values are written unchanged, with none of the defaults or
        // required-field checks that insert applies.
        int count = db.update(table, values,
                "_id"
                        + "=?"
                        + (!TextUtils.isEmpty(selection) ? " AND (" + selection
                        + ')' : ""), prependArg(rowId, selectionArgs));
        //Notify observers of the change
        getContext().getContentResolver().notifyChange(uri, null);
        // Observers are notified on the table's base Uri rather than the row Uri, which reaches
        // cursors whose notification Uri was set by query.
        return count;
    }

    /**
     * Builds the argument array for a where clause that starts with _id=?: the row id goes first
     * and the caller's arguments follow in order. For example, "7" with {"a","b"} gives
     * {"7","a","b"}, and null args give just {"7"}.
     */
    private static String[] prependArg(String arg, String[] args) {
        if (args == null) {
            return new String[]{arg};
        }
        String[] result = new String[args.length + 1];
        result[0] = arg;
        System.arraycopy(args, 0, result, 1, args.length);
        return result;
    }

    /**
     * Returns the MIME type of the requested result.
     *
     * @param uri content Uri
     * @return null as this is not implemented
     */
    @Override
    public String getType(Uri uri) {
        return null;
    }


    /**
     * Return total revenue
     *
     * @param context
     * @param startDate start date
     * @param endDate   end date
     * @return total revenue
     */
    public static double getTotalRevenueFromDateToDate(Context context, long startDate, long endDate) {
        double revenue = 0;
        // Sums AMOUNT over events with TYPE 2 whose EVENT_DATE lies in the closed range; for
        // example, startDate 100 and endDate 200 keep dates 100 through 200 inclusive. The bounds
        // are written into the SQL text as numbers. The aggregate returns a single row, so
        // moveToFirst succeeds and that one value is read.
        String[] projection = new String[]{"sum(" + Event.AMOUNT + ")"};

        // type 2 = revenue
        String selection = Event.TYPE + " = 2 AND " + Event.EVENT_DATE + " >= " + startDate
                + " AND " + Event.EVENT_DATE + " <= " + endDate;
        // The static method has no helper instance, so it reads through the ContentResolver using
        // Event.CONTENT_URI.
        ContentResolver cr = context.getContentResolver();
        Cursor cursor = cr.query(Event.CONTENT_URI, projection, selection, null, null);

        if (cursor.moveToFirst()) {

            revenue = cursor.getDouble(0);

        }
        if (cursor != null) {
            cursor.close();
        }

        return revenue;
    }

    /**
     * Return total expenditure
     *
     * @param context
     * @param startDate start date
     * @param endDate   end date
     * @return total expenditures
     */
    public static double getTotalExpenditureFromDateToDate(Context context, long startDate, long endDate) {
        double expenditures = 0;
        // Mirror of the revenue total, with TYPE 1 in place of 2, over the same inclusive date
        // range.
        String[] projection = new String[]{"sum(" + Event.AMOUNT + ")"};
        // type 1 = expense
        String selection = Event.TYPE + " = 1 AND " + Event.EVENT_DATE + " >= " + startDate
                + " AND " + Event.EVENT_DATE + " <= " + endDate;
        ContentResolver cr = context.getContentResolver();
        Cursor cursor = cr.query(Event.CONTENT_URI, projection, selection, null, null);
        if (cursor.moveToFirst()) {

            expenditures = cursor.getDouble(0);

        }
        if (cursor != null) {
            cursor.close();
        }

        return expenditures;
    }

    /**
     * Return total amount per category
     *
     * @param context
     * @param startDate start date of specified date by user
     * @param endDate   end date of specified date by user
     * @param type      1= expenses , 2=revenu
     * @return map of category id to total amount
     */
    public static HashMap<Long, Double> getTotalPaymentOfAllCategories(Context context, long startDate, long endDate, int type) {

        String[] projection = new String[]{Event.CATERGORY_ID, "sum(" + Event.AMOUNT + ")"};
        String selection = "";
        // Utils.TYPE_PAYABLE selects TYPE 1 rows, and any other value of type selects TYPE 2. The
        // result map has one entry per category id holding that category's summed amount.
        if (type == Utils.TYPE_PAYABLE) {
            selection = Event.TYPE + " = 1 AND ";

        } else {
            selection = Event.TYPE + " = 2 AND ";
        }
        selection += Event.EVENT_DATE + " >= " + startDate
                + " AND " + Event.EVENT_DATE + " <= " + endDate;

        // the selection is wrapped in parentheses by the query, so the group clause is appended inside it
        selection += " ) GROUP BY ( " + Event.CATERGORY_ID;
        ContentResolver cr = context.getContentResolver();
        Cursor cursor = cr.query(Event.CONTENT_URI, projection, selection, null, null);

        HashMap<Long, Double> categorypourcentage = new HashMap<Long, Double>();
        if (cursor.moveToFirst()) {

            do {
                // Each grouped row has the category id in column 0 and its total in column 1,
                // matching the projection order; an empty date range yields no rows and an empty
                // map.
                long categID = cursor.getLong(0);
                double amount = cursor.getDouble(1);
                categorypourcentage.put(categID, amount);
            } while (cursor.moveToNext());
        }
        if (cursor != null) {
            cursor.close();
        }

        return categorypourcentage;
    }

    /**
     * Return bills count
     *
     * @param context
     * @return bills count
     */
    public static int getTotalBillsCount(Context context) {
        //Get events count
        String[] projection = new String[]{"COUNT(*)"};
        ContentResolver cr = context.getContentResolver();

        // Counts every event row with no filter on type, status or date.
        Cursor cursor = cr.query(Event.CONTENT_URI, projection, null, null, null);
        int count = 0;
        if (cursor != null && cursor.moveToFirst()) {
            count = cursor.getInt(0);
        }
        if (cursor != null) {
            cursor.close();
        }

        return count;
    }

    /**
     * Return Total Payment of a given status
     *
     * @param context
     * @param stat    the status
     * @param type    Revenue:2 ,Expense:1
     * @return double sum
     */
    public static double getTotalAmount(Context context, int stat, int type) {
        String[] projection = new String[]{"sum(" + Event.AMOUNT + ")"};
        // Both filters are exact matches and no date limit applies; e.g. stat 2 and type 1 keep
        // only rows with STATUS 2 and TYPE 1.
        String selection = Event.STATUS + " = " + stat + " AND " + Event.TYPE + " = " + type;

        ContentResolver cr = context.getContentResolver();
        Cursor cursor = cr.query(Event.CONTENT_URI, projection, selection, null, null);
        double amount = 0;
        if (cursor.moveToFirst()) {

            amount = cursor.getDouble(0);

        }
        if (cursor != null) {
            cursor.close();
        }
        return amount;
    }

    /**
     * Return Total based on dates fields
     *
     * @param context
     * @param type      Revenue:2 ,Expense:1
     * @param startDate Start Date
     * @param endDate   End Date
     * @return double sum
     */
    public static double getAmountByDates(Context context, int type, long startDate, long endDate) {
        String[] projection = new String[]{"sum(" + Event.AMOUNT + ")"};
        // Generalises the revenue and expense totals by taking TYPE from the caller; type 2 over
        // the same range gives the same sum as getTotalRevenueFromDateToDate.
        String selection = Event.TYPE + " = " + type + " AND " + Event.EVENT_DATE + " >= " + startDate
                + " AND " + Event.EVENT_DATE + " <= " + endDate;

        ContentResolver cr = context.getContentResolver();
        Cursor cursor = cr.query(Event.CONTENT_URI, projection, selection, null, null);
        double amount = 0;
        if (cursor.moveToFirst()) {

            amount = cursor.getDouble(0);

        }
        if (cursor != null) {
            cursor.close();
        }
        return amount;
    }

    /**
     * Return Total paid partial payment
     *
     * @param context
     * @param eventID  the event id
     * @return double Total Partial payment
     */
    public static double getPaidPartialAmount(Context context, long eventID) {
        String[] projection = new String[]{"sum(" + PartialPayment.AMOUNT + ")"};
        // Totals AMOUNT over all partial payment rows whose EVENT_ID equals eventID. The amounts
        // are TEXT, and SQLite converts numeric text when summing.
        String selection = PartialPayment.EVENT_ID + " = " + eventID;

        double amount = 0;

        ContentResolver cr = context.getContentResolver();
        Cursor cursor = cr.query(PartialPayment.CONTENT_URI, projection, selection, null, null);
        if (cursor.moveToFirst()) {
            do {
                amount = cursor.getDouble(0);

            }
            while (cursor.moveToNext());

        }
        if (cursor != null) {
            cursor.close();
        }


        return amount;
    }

    /**
     * Add new fields to database tables
     *
     * @param db database
     */
    static void addNewFields(SQLiteDatabase db) {
        // Probes for a column that only later schemas have: selecting typeof of Event.IS_DELETED
        // compiles only if that column exists. A missing column raises SQLException, the only case
        // that sets addFields. Any other failure, such as getString on an empty events table after
        // the column exists, leaves it false. The probe runs on every query and insert call.
        Cursor cursor = null;
        boolean addFields;
        String sql = "select typeof (" + Event.IS_DELETED + ") from " + EVENT_TABLE;
        try {
            cursor = db.rawQuery(sql, null);
            cursor.moveToFirst();
            cursor.getString(0);
            addFields = false;
        } catch (SQLException e) {
            addFields = true;
        } catch (Exception e) {
            addFields = false;
        }
        //close cursor
        if (null != cursor) {
            // Errors while closing the probe cursor are ignored, so cleanup never aborts the
            // caller's query or insert.
            try {
                cursor.close();
                cursor.deactivate();
            } catch (Exception e) {
            }
        }
        //add new fields
        if (addFields) {
            // Each ALTER runs in its own try, so a column that already exists makes only that
            // statement fail while the rest still run. A partly upgraded database can therefore
            // catch up on a later call.
            try {
                //Events table


                String HAS_PARTIAL_FIELD = "ALTER TABLE " + EVENT_TABLE + " ADD COLUMN " + Event.HAS_PARTIAL_PAYMENT + " TEXT ";

                String PAID_AMOUNT_FIELD = "ALTER TABLE " + EVENT_TABLE + " ADD COLUMN " + Event.PAID_AMOUNT + " TEXT ";

                String EXTRA_FOURE_FIELD = "ALTER TABLE " + EVENT_TABLE + " ADD COLUMN " + Event.EXTRA_FOUR + " TEXT ";

                String EXTRA_FIVE_FIELD = "ALTER TABLE " + EVENT_TABLE + " ADD COLUMN " + Event.EXTRA_FIVE + " TEXT ";

                String IS_DELETED_FIELD = "ALTER TABLE " + EVENT_TABLE + " ADD COLUMN " + Event.IS_DELETED + " TEXT ";

                String MODIFIED_DATE_FIELD = "ALTER TABLE " + EVENT_TABLE + " ADD COLUMN " + Event.MODIFIED_DATE + " TEXT ";

                try {
                    db.execSQL(HAS_PARTIAL_FIELD);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                try {
                    db.execSQL(PAID_AMOUNT_FIELD);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                try {
                    db.execSQL(EXTRA_FOURE_FIELD);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                try {
                    db.execSQL(EXTRA_FIVE_FIELD);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                try {
                    db.execSQL(IS_DELETED_FIELD);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                try {
                    db.execSQL(MODIFIED_DATE_FIELD);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                //template table

                String TEMPLATE_IS_DELETED_FIELD = "ALTER TABLE " + TEMPLATE_TABLE + " ADD COLUMN " + Template.IS_DELETED + " TEXT ";

                // Templates gain deletion, modification date and sync id columns, all typed TEXT.
                String TEMPLATE_MODIFIED_DATE_FIELD = "ALTER TABLE " + TEMPLATE_TABLE + " ADD COLUMN " + Template.MODIFIED_DATE + " TEXT ";

                String TEMPLATE_SYNC_ID_FIELD = "ALTER TABLE " + TEMPLATE_TABLE + " ADD COLUMN " + Template.SYNC_ID + " TEXT ";


                try {
                    db.execSQL(TEMPLATE_IS_DELETED_FIELD);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                try {
                    db.execSQL(TEMPLATE_MODIFIED_DATE_FIELD);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                try {
                    db.execSQL(TEMPLATE_SYNC_ID_FIELD);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                // Recursive events
                String REC_TABLE = "recursive_events";
                // These statements name their columns as literals instead of through constants,
                // and REC_TABLE repeats the value of RECURSIVE_EVENT_TABLE.
                String RECURSIVE_IS_DELETED_FIELD = "ALTER TABLE " + REC_TABLE + " ADD COLUMN is_deleted TEXT ";

                String RECURSIVE_MODIFIED_DATE_FIELD = "ALTER TABLE " + REC_TABLE + " ADD COLUMN modified_date TEXT ";

                String RECURSIVE_SYNC_ID_FIELD = "ALTER TABLE " + REC_TABLE + " ADD COLUMN sync_id TEXT ";

                try {
                    db.execSQL(RECURSIVE_IS_DELETED_FIELD);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                try {
                    db.execSQL(RECURSIVE_MODIFIED_DATE_FIELD);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                try {
                    db.execSQL(RECURSIVE_SYNC_ID_FIELD);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                // Categories
                String CATEGORY_MODIFIED_DATE_FIELD = "ALTER TABLE " + CATEGORIES_TABLE + " ADD COLUMN modified_date TEXT ";
                // Categories gain only modification date and sync id, because their IS_DELETED
                // column already exists from the create statement.
                String CATEGORY_SYNC_ID_FIELD = "ALTER TABLE " + CATEGORIES_TABLE + " ADD COLUMN sync_id TEXT ";

                try {
                    db.execSQL(CATEGORY_MODIFIED_DATE_FIELD);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                try {
                    db.execSQL(CATEGORY_SYNC_ID_FIELD);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }


                // Priority
                String PRIORITY_MODIFIED_DATE_FIELD = "ALTER TABLE " + PRIORITY_TABLE + " ADD COLUMN modified_date TEXT ";
                String PRIORITY_SYNC_ID_FIELD = "ALTER TABLE " + PRIORITY_TABLE + " ADD COLUMN sync_id TEXT ";
                // Priority levels get a deletion column here too, since their create statement has
                // none.
                String PRIORITY_IS_DELETED_FIELD = "ALTER TABLE " + PRIORITY_TABLE + " ADD COLUMN is_deleted TEXT ";

                try {
                    db.execSQL(PRIORITY_MODIFIED_DATE_FIELD);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                try {
                    db.execSQL(PRIORITY_SYNC_ID_FIELD);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                try {
                    db.execSQL(PRIORITY_IS_DELETED_FIELD);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                // partial payment
                try {
                    // The partial payment table is created last. Where it already exists, this
                    // statement throws and is caught, leaving the stored payments untouched.
                    db.execSQL(DATABASE_CREATE6);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

            } catch (Exception ex) {
                ex.printStackTrace();
            }


        }

    }


    public static void resetDB(Context context) {

        ContentResolver cr = context.getContentResolver();
    }

    /**
     * Exposes the database file name used by DatabaseHelper.
     */
    public static String getDBName() {
        return DATABASE_NAME;
    }
}
