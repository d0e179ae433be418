/*
 * Static helpers that turn millisecond timestamps and durations into display strings. getDateTime
 * and getExactTime format in the device's default zone. getDuration formats in UTC as minutes and
 * seconds. getTimeAgo compares a timestamp with the current clock and returns a localized relative
 * phrase, or null.
 */
package com.renrirel.knownuggetssdk.modelClasses;

import android.content.Context;

import com.renrirel.knownuggetssdk.StringResources;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class TimeAgo {

    /**
     * Each unit is built from the one before; DAY_MILLIS is 86,400,000, which still fits in an
     * int.
     */
    public static final int SECOND_MILLIS = 1000;
    public static final int MINUTE_MILLIS = 60 * SECOND_MILLIS;
    public static final int HOUR_MILLIS = 60 * MINUTE_MILLIS;
    public static final int DAY_MILLIS = 24 * HOUR_MILLIS;


    /**
     * Uses the default time zone and locale, so the same instant can print as a different day or
     * month name on other devices.
     */
    public static String getDateTime(long time) {
        SimpleDateFormat sdf = new SimpleDateFormat("dd MMM yyyy");
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(time);
        return sdf.format(c.getTime());
    }

    /**
     * The rounded value is read as milliseconds and formatted in UTC, so minutes wrap past an
     * hour. Worked example: 3,725,000 ms is 62 minutes 5 seconds and prints "02:05".
     */
    public static String getDuration(double duration){
        TimeZone tz = TimeZone.getTimeZone("UTC");
        SimpleDateFormat sdf=new SimpleDateFormat("mm:ss");
        sdf.setTimeZone(tz);
        return sdf.format(new Date(Math.round(duration)));
    }

    /**
     * Gives a 12-hour time with its am/pm marker lower-cased.
     */
    public static String getExactTime(long time){
        TimeZone tz = TimeZone.getDefault();
        SimpleDateFormat sdf=new SimpleDateFormat("hh:mma");
        sdf.setTimeZone(tz);
        return sdf.format(new Date(time)).toLowerCase();
    }

    /**
     * Values under 10^12 are taken as seconds and scaled by 1000. Future or non-positive times
     * return null, so callers must handle null. Counts use integer division. Worked example: a gap
     * of 49.9 minutes gives 49 plus the m_ago text, 75 minutes gives an_hour_ago, 130 minutes
     * gives 2 plus h_ago, and 50 hours gives 2 plus d_ago.
     */
    public static String getTimeAgo(Context ctx, long time) {

        if (time < 1000000000000L) {
            // if timestamp given in seconds, convert to millis
            time *= 1000;
        }

        long now = System.currentTimeMillis();
        if (time > now || time <= 0) {
            return null;
        }

        final long diff = now - time;
        if (diff < MINUTE_MILLIS) {
            return ctx.getString(StringResources.just_now);
        } else if (diff < 2 * MINUTE_MILLIS) {
            return ctx.getString(StringResources.a_minute_ago);
        } else if (diff < 50 * MINUTE_MILLIS) {
            return diff / MINUTE_MILLIS + ctx.getString(StringResources.m_ago);
        } else if (diff < 90 * MINUTE_MILLIS) {
            return ctx.getString(StringResources.an_hour_ago);
        } else if (diff < 24 * HOUR_MILLIS) {
            return diff / HOUR_MILLIS + ctx.getString(StringResources.h_ago);
        } else if (diff < 48 * HOUR_MILLIS) {
            return ctx.getString(StringResources.yesterday);
        } else {
            return diff / DAY_MILLIS + ctx.getString(StringResources.d_ago);
        }
    }

}
