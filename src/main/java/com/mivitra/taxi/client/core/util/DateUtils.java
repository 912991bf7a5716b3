package com.mivitra.taxi.client.core.util;

import android.content.Context;

import com.mivitra.taxi.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
This class is used to manage DateTime.
*/
public class DateUtils {

    /**
     * Formatted date pickup time
     *
     * @param date Date
     * @return formatted date pickup time
     */
    public static String formatDatePickUpTime(Date date) {
        // 'Z' is a literal. The GMT zone makes the output UTC whatever the device zone is.
        SimpleDateFormat pickupDate = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        pickupDate.setTimeZone(TimeZone.getTimeZone("GMT"));
        return pickupDate.format(date);
    }

    /**
     * Formatted date pickup time
     *
     * @param date Date
     * @return formatted date pickup time
     */
    public static String formatDatePickUpTimeLocal(Date date) {
        // No zone is set, so the device default zone is used, unlike formatDatePickUpTime.
        SimpleDateFormat pickupDate = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US);
        return pickupDate.format(date);
    }

    /**
     * Parse string to date with format "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'"
     *
     * @param dateString date
     * @return parsed date
     */
    public static Date parseDateGMT(String dateString) {
        Date date = null;

        try {

            // Both patterns are read as GMT. If both fail, the current time is returned, so
            // unparseable input never yields null.
            SimpleDateFormat dateParse = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.getDefault());
            dateParse.setTimeZone(TimeZone.getTimeZone("GMT"));
            date = dateParse.parse(dateString);

        } //format 2
        catch (ParseException e) {

            try {

                SimpleDateFormat dateParse = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                dateParse.setTimeZone(TimeZone.getTimeZone("GMT"));
                date = dateParse.parse(dateString);

            } catch (ParseException e1) {

                // Unparseable text falls back to now, so callers show the current time instead of
                // failing.
                date = new Date();
            }
        }

        return date;
    }

    /**
     * Parse string to date with format "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'" or yyyy-MM-dd HH:mm:ss
     *
     * @param dateString date
     * @return parsed date
     */
    public static Date parseDate(String dateString) {
        // Same patterns as parseDateGMT plus "yyyy-MM-dd HH:mm", but no zone is set. Text is read
        // in device time, even with the literal 'Z'.
        Date date = null;

        try {

            SimpleDateFormat dateParse = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.getDefault());
            date = dateParse.parse(dateString);

        } //format 2
        catch (ParseException e) {

            try {

                SimpleDateFormat dateParse = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                date = dateParse.parse(dateString);

            } catch (ParseException e1) {

                try {
                    // format yyyy-MM-dd HH:mm
                    SimpleDateFormat dateParse = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
                    date = dateParse.parse(dateString);
                } catch (ParseException e2) {
                    date = new Date();
                }

            }
        }

        return date;
    }

    /**
     * Formatted date with timezone
     *
     * @param dateString date
     * @return formatted date with timezone
     */
    public static String formatDate(String dateString) {
        // Parsed as GMT and shown in the device zone, so the displayed time shifts by the device
        // offset.
        SimpleDateFormat formatter = new SimpleDateFormat("MMM dd, yyyy h:mm aa", Locale.getDefault());
        formatter.setTimeZone(TimeZone.getDefault());
        Date mDate = parseDateGMT(dateString);
        return formatter.format(mDate);
    }

    /**
     * Formatted date with timezone
     *
     * @param dateString date
     * @param timezone timezone
     * @return formatted date with timezone
     */
    public static String formatDate(String dateString, String timezone) {
        SimpleDateFormat formatter = new SimpleDateFormat("EEE - MMM dd, yyyy h:mm aa", Locale.getDefault());
        // An unknown zone ID makes TimeZone.getTimeZone return GMT.
        formatter.setTimeZone(TimeZone.getTimeZone(timezone));
        Date mDate = parseDateGMT(dateString);
        return formatter.format(mDate);
    }

    /**
     * Formatted date with timezone
     *
     * @param dateString date
     * @return formatted date with timezone
     */
    public static String formatDateLocal(String dateString) {
        SimpleDateFormat formatter = new SimpleDateFormat("MMM dd, yyyy h:mm aa", Locale.getDefault());
        formatter.setTimeZone(TimeZone.getDefault());
        // parseDate reads in the device zone, so no shift happens between parsing and display.
        Date mDate = parseDate(dateString);
        return formatter.format(mDate);
    }

    /**
     * Formatted date with timezone
     *
     * @param dateString date
     * @return formatted date with timezone
     */
    public static String formatDateGetTime(String dateString) {
        SimpleDateFormat dateParse = new SimpleDateFormat("hh:mm aa", Locale.getDefault());
        dateParse.setTimeZone(TimeZone.getDefault());
        Date mDate = parseDateGMT(dateString);
        return dateParse.format(mDate);
    }

    /**
     * Formatted date with timezone
     *
     * @param dateString date
     * @return formatted date with  yyyy MM DD
     */
    public static String formatDateYY(String dateString) {
        SimpleDateFormat dateParse = new SimpleDateFormat("MMM dd, yyyy", Locale.getDefault());
        dateParse.setTimeZone(TimeZone.getDefault());
        Date mDate = parseDateGMT(dateString);
        return dateParse.format(mDate);
    }

    /**
     * Formatted date with timezone
     *
     * @param dateString date
     * @return formatted date with timezone
     */
    public static String formatDateInBox(String dateString) {
        Date mDate = parseDateGMT(dateString);

        SimpleDateFormat dateParse;
        // "Today" is judged against the device's current day. Earlier days show only the date.
        if(android.text.format.DateUtils.isToday(mDate.getTime())) {
            dateParse = new SimpleDateFormat("hh:mm aa", Locale.getDefault());
        } else {
            dateParse = new SimpleDateFormat("MM/dd/yyyy", Locale.getDefault());
        }

        dateParse.setTimeZone(TimeZone.getDefault());
        return dateParse.format(mDate);
    }

    /**
     * Get Min
     *
     * @param duration long
     * @param increaseDuration long
     * @param mContext Context
     * @return get min
     */
    public static String getMin(long duration, long increaseDuration, Context mContext) {
        // Both values are seconds. For example, 3700 + 20 = 3720 gives 1 hour 2 mins. Leftover
        // seconds are dropped.
        long allInSeconds = duration + increaseDuration;

        long hours = allInSeconds / 3600;
        long mins = (allInSeconds % 3600) / 60;
        // A count of 0 or 1 picks the singular string. For example, 59 seconds gives 0 mins and
        // format_min.
        return hours > 0 ?
                hours > 1 && mins > 1 ? mContext.getString(R.string.format_hours_mins, hours, mins) :
                        hours > 1 && mins <= 1 ? mContext.getString(R.string.format_hours_min, hours, mins) :
                                hours <= 1 && mins > 1 ? mContext.getString(R.string.format_hour_mins, hours, mins) :
                                        mContext.getString(R.string.format_hour_min, hours, mins) :
                mins > 1 ? mContext.getString(R.string.format_mins, mins) : mContext.getString(R.string.format_min, mins);
    }

    /**
     * Get Min, ignore seconds
     *
     * @param duration long
     * @param increaseDuration long
     * @param mContext Context
     * @return get min
     */
    public static String getOnlyMin(long duration, long increaseDuration, Context mContext) {
        long allInSeconds = duration + increaseDuration;
        // Whole minutes with no hours split. For example, 7260 seconds gives 121 and
        // format_mins_closet.
        long mins = allInSeconds / 60;
        return mins > 1 ? mContext.getString(R.string.format_mins_closet, mins) : mContext.getString(R.string.format_min_closet, mins);
    }
}
