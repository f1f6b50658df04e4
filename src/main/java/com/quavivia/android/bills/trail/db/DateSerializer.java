/*
 * Wraps a Calendar in the device's default time zone, so a moment can be built from pickers,
 * separate fields or epoch milliseconds. It can then be edited field by field and stored as a long
 * through getSerializedDate. Every constructor except the long one zeroes seconds and
 * milliseconds, so values built that way fall on whole minutes.
 */
package com.quavivia.android.bills.trail.db;

import android.widget.DatePicker;
import android.widget.TimePicker;

import java.util.Calendar;

public class DateSerializer
{
    private Calendar mDate;

    public DateSerializer()
    {
        mDate = Calendar.getInstance();
        // Hour and minute keep the current time; only the smaller fields are cleared.
        mDate.set(Calendar.SECOND, 0);
        mDate.set(Calendar.MILLISECOND, 0);
    }

    public DateSerializer(long date)
    {
        mDate = Calendar.getInstance();
        // The value is kept exactly, seconds included, so a stored long round-trips unchanged.
        mDate.setTimeInMillis(date);
    }

    public DateSerializer(DatePicker datePicker)
    {
        mDate = Calendar.getInstance();
        mDate.set(Calendar.YEAR, datePicker.getYear());
        // DatePicker and Calendar both count months from 0, so the value passes through unchanged.
        // The time is then reset to midnight.
        mDate.set(Calendar.MONTH, datePicker.getMonth());
        mDate.set(Calendar.DAY_OF_MONTH, datePicker.getDayOfMonth());
        mDate.set(Calendar.HOUR_OF_DAY, 0);
        mDate.set(Calendar.MINUTE, 0);
        mDate.set(Calendar.SECOND, 0);
        mDate.set(Calendar.MILLISECOND, 0);
    }

    public DateSerializer(DatePicker datePicker, TimePicker timePicker)
    {
        mDate = Calendar.getInstance();
        mDate.set(Calendar.YEAR, datePicker.getYear());
        mDate.set(Calendar.MONTH, datePicker.getMonth());
        mDate.set(Calendar.DAY_OF_MONTH, datePicker.getDayOfMonth());
        mDate.set(Calendar.HOUR_OF_DAY, timePicker.getCurrentHour());
        mDate.set(Calendar.MINUTE, timePicker.getCurrentMinute());
        mDate.set(Calendar.SECOND, 0);
        mDate.set(Calendar.MILLISECOND, 0);
    }

    /**
     * month is 0-based, so (y, 0, 31, 23, 59) is the last minute of January 31 in year y.
     */
    public DateSerializer(int year, int month, int day, int hour, int minute)
    {
        mDate = Calendar.getInstance();
        mDate.set(Calendar.YEAR, year);
        mDate.set(Calendar.MONTH, month);
        mDate.set(Calendar.DAY_OF_MONTH, day);
        mDate.set(Calendar.HOUR_OF_DAY, hour);
        mDate.set(Calendar.MINUTE, minute);
        mDate.set(Calendar.SECOND, 0);
        mDate.set(Calendar.MILLISECOND, 0);
    }

    public long getSerializedDate()
    {
        return mDate.getTimeInMillis();
    }

    public int getYear()
    {
        return mDate.get(Calendar.YEAR);
    }

    public void setYear(int year)
    {
        mDate.set(Calendar.YEAR, year);
    }

    public int getMonth()
    {
        return mDate.get(Calendar.MONTH);
    }

    public void setMonth(int month)
    {
        mDate.set(Calendar.MONTH, month);
    }

    public int getDay()
    {
        return mDate.get(Calendar.DATE);
    }

    public void setDay(int day)
    {
        // Calendar is lenient by default, so out-of-range values roll over. For example,
        // setDay(32) in a 31-day month moves to day 1 of the next month.
        mDate.set(Calendar.DATE, day);
    }

    public int getHours()
    {
        return mDate.get(Calendar.HOUR_OF_DAY);
    }

    public void setHours(int hours)
    {
        mDate.set(Calendar.HOUR_OF_DAY, hours);
    }

    public int getMinutes()
    {
        return mDate.get(Calendar.MINUTE);
    }

    public void setMinutes(int minutes)
    {
        mDate.set(Calendar.MINUTE, minutes);
    }
}
