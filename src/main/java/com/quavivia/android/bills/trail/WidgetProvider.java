/*
 * Refreshes the home-screen widget with the count and total amount of events whose status equals
 * 2, split into three date ranges: before today, within today, and a window after today. Each
 * range is a separate provider query whose cursor is walked to sum the amount column and then
 * closed. The results and a tap action that opens Main are written into one RemoteViews that
 * replaces every instance of this widget. onReceive reruns onUpdate for any intent it gets, so the
 * explicit broadcast from ViewBills after a delete also refreshes the counts.
 */
package com.quavivia.android.bills.trail;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.Html;
import android.widget.RemoteViews;

import com.quavivia.android.bills.trail.db.DateSerializer;
import com.quavivia.android.bills.trail.db.Event;

import java.util.Calendar;
import java.util.Locale;

public class WidgetProvider extends AppWidgetProvider {

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget);
        ComponentName me = new ComponentName(context, WidgetProvider.class);
        // The title is built from HTML font spans, so its words get different colors within a
        // single TextView.
        views.setTextViewText(
                R.id.title,
                Html.fromHtml("<font color='#ffffff'>Bills</font> <font color='#fdd922'>Monitor</font> <font color='#ffffff'>Free</font>"));

        ContentResolver contentResolver = context.getContentResolver();

        String[] mProjection = new String[] {
                Event._ID, Event.TYPE, Event.AMOUNT
        };

        Calendar calender = Calendar.getInstance(Locale.getDefault());
        int month = calender.get(Calendar.MONTH);
        int year = calender.get(Calendar.YEAR);
        int date = calender.get(Calendar.DATE);

        // Today's bounds are 0:00 and 23:59 of the current local date, serialized into values the
        // event-date column can be compared with.
        DateSerializer todayStart = new DateSerializer(year, month, date, 0, 0);
        DateSerializer todayEnd = new DateSerializer(year, month, date, 23, 59);

        // Both ends are inclusive here, and all three queries use the same STATUS = 2 condition.
        String WHERE = Event.EVENT_DATE + " >= " + todayStart.getSerializedDate() + " AND "
                + Event.EVENT_DATE + " <= " + todayEnd.getSerializedDate() + " AND " + Event.STATUS
                + " = 2";
        String SORT_ORDER = Event.DEFAULT_SORT_ORDER;

        double totalTodayAmount = 0;
        int totalToday = 0;

        Cursor c = contentResolver.query(Event.CONTENT_URI, mProjection, WHERE, null, SORT_ORDER);
        // With an empty cursor the loop does not run, leaving the count and amount at 0.
        c.moveToFirst();
        for (int i = 0; i < c.getCount(); i++) {
            double amount = c.getDouble(c.getColumnIndex(Event.AMOUNT));
            totalTodayAmount += amount;
            c.moveToNext();
        }

        totalToday = c.getCount();

        // Any exception from close is ignored so the widget still gets updated.
        try {
            c.close();
        } catch (Exception e2) {
        }

        // Overdue means strictly before todayStart, so no event is counted both as overdue and as
        // today.
        WHERE = Event.EVENT_DATE + " < " + todayStart.getSerializedDate() + " AND " + Event.STATUS + " = 2";

        double totalOverDueAmount = 0;
        int totalOverDue = 0;

        c = contentResolver.query(Event.CONTENT_URI, mProjection, WHERE, null, SORT_ORDER);

        c.moveToFirst();
        for (int i = 0; i < c.getCount(); i++) {
            double amount = c.getDouble(c.getColumnIndex(Event.AMOUNT));
            totalOverDueAmount += amount;
            c.moveToNext();
        }
        totalOverDue = c.getCount();

        try {
            c.close();
        } catch (Exception e2) {
        }
        // 10 * 24 * 60 * 60 * 1000 = 864,000,000, which is below the int limit of 2,147,483,647,
        // so the product does not overflow before it is added to the long end-of-today value.
        long nextweek = todayEnd.getSerializedDate() + 10 * 24 * 60 * 60 * 1000;

        // Both bounds are strict, so today's events and those exactly at the window's end are left
        // out.
        WHERE = Event.EVENT_DATE + " > " + todayEnd.getSerializedDate() + " AND " + Event.EVENT_DATE
                + " < " + nextweek + " AND " + Event.STATUS + " = 2";

        double totalUpcomingAmount = 0;
        int totalUpcoming = 0;

        c = contentResolver.query(Event.CONTENT_URI, mProjection, WHERE, null, SORT_ORDER);
        c.moveToFirst();
        for (int i = 0; i < c.getCount(); i++) {
            double amount = c.getDouble(c.getColumnIndex(Event.AMOUNT));
            totalUpcomingAmount += amount;
            c.moveToNext();
        }
        totalUpcoming = c.getCount();

        try {
            c.close();
        } catch (Exception e) {
        }

        views.setTextViewText(R.id.overdueCount, totalOverDue + "");
        views.setTextViewText(R.id.overdueAmount,
                Preferences.getFormattedCurrency(context, totalOverDueAmount + ""));

        views.setTextViewText(R.id.todayCount, totalToday + "");
        views.setTextViewText(R.id.todayAmount,
                Preferences.getFormattedCurrency(context, totalTodayAmount + ""));

        views.setTextViewText(R.id.nextSevenDaysCount, totalUpcoming + "");
        views.setTextViewText(R.id.nextSevenDaysAmount,
                Preferences.getFormattedCurrency(context, totalUpcomingAmount + ""));

        // The whole widget layout opens Main when tapped. FLAG_IMMUTABLE keeps the launching
        // intent from being altered by whoever fires it.
        views.setOnClickPendingIntent(R.id.widget_layout, PendingIntent.getActivity(context, 0, new Intent(
                context, Main.class), PendingIntent.FLAG_IMMUTABLE));
        // Updating by ComponentName redraws every placed instance of this provider, not only the
        // ids passed to onUpdate.
        appWidgetManager.updateAppWidget(me, views);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // super.onReceive already dispatches the standard widget actions, which for an update with
        // ids calls onUpdate. The explicit call then refreshes all instances for every intent
        // received, including the broadcast from ViewBills.
        super.onReceive(context, intent);
        AppWidgetManager aMgr = AppWidgetManager.getInstance(context);
        onUpdate(context, aMgr, aMgr.getAppWidgetIds(new ComponentName(context, getClass())));

    }

    public Bitmap buildUpdate(String time, Context context) {
        // A 160 by 84 ARGB_4444 bitmap uses 2 bytes per pixel, so it takes 26,880 bytes. It is
        // returned without anything drawn on it.
        Bitmap myBitmap = Bitmap.createBitmap(160, 84, Bitmap.Config.ARGB_4444);
        Canvas myCanvas = new Canvas(myBitmap);
        Paint paint = new Paint();
        return (myBitmap);
    }
}
