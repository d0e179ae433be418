/*
 * Date and time formatting helpers built on Calendar, SimpleDateFormat and Android's DateFormat
 * and DateUtils. Each method builds its own formatter per call and reads the clock, default locale
 * and default time zone when it runs, so no formatter is shared between calls. Several epoch
 * formatters return null instead of throwing when formatting fails, and many upper-case lower-case
 * "am"/"pm" markers after formatting. Within the class, formatRelativeDay uses getDefaultTimeZone,
 * and formatDurationSeconds calls itself for the part below an hour.
 */
package com.renrirel.knownuggetssdk.utils;

import android.content.Context;
import android.text.format.DateFormat;
import android.text.format.DateUtils;

import com.renrirel.knownuggetssdk.StringResources;
import com.renrirel.knownuggetssdk.modelClasses.CustomDate;

import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class DateTimeUtils {

    public static String getCurrentDate() {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(Calendar.getInstance().getTime());
    }

    /**
     * Expects Calendar.DAY_OF_WEEK numbering, where 1 is Sunday and 7 is Saturday. Names are
     * always English, and any other value returns an empty string.
     */
    public static String getDayName(int dayOfWeek) {
        String day = "";

        if (2 == dayOfWeek) {
            day = "Monday";
        } else if (3 == dayOfWeek) {
            day = "Tuesday";
        } else if (4 == dayOfWeek) {
            day = "Wednesday";
        } else if (5 == dayOfWeek) {
            day = "Thursday";
        } else if (6 == dayOfWeek) {
            day = "Friday";
        } else if (7 == dayOfWeek) {
            day = "Saturday";
        } else if (1 == dayOfWeek) {
            day = "Sunday";
        }
        return day;
    }

    /**
     * Both calendars start from the current instant and only the listed fields are overwritten, so
     * their seconds and milliseconds are equal and cancel out of the difference. month is the
     * zero-based Calendar.MONTH value.
     */
    public static String getTimeDifference(int year, int month, int day, int hourStart, int minuteStart, int hourEnd, int minuteEnd) {
        try {
            Calendar startDate = Calendar.getInstance();
            startDate.set(Calendar.YEAR, year);
            startDate.set(Calendar.MONTH, month);
            startDate.set(Calendar.DAY_OF_MONTH, day);
            startDate.set(Calendar.HOUR_OF_DAY, hourStart);
            startDate.set(Calendar.MINUTE, minuteStart);

            Calendar endDate = Calendar.getInstance();
            endDate.set(Calendar.YEAR, year);
            endDate.set(Calendar.MONTH, month);
            endDate.set(Calendar.DAY_OF_MONTH, day);
            endDate.set(Calendar.HOUR_OF_DAY, hourEnd);
            endDate.set(Calendar.MINUTE, minuteEnd);

            //milliseconds
            long different = endDate.getTimeInMillis() - startDate.getTimeInMillis();

            long secondsInMilli = 1000;
            long minutesInMilli = secondsInMilli * 60;
            long hoursInMilli = minutesInMilli * 60;
            long daysInMilli = hoursInMilli * 24;

            long elapsedDays = different / daysInMilli;
            different = different % daysInMilli;

            long elapsedHours = different / hoursInMilli;
            different = different % hoursInMilli;

            long elapsedMinutes = different / minutesInMilli;
            different = different % minutesInMilli;

            long elapsedSeconds = different / secondsInMilli;

            // Only hours and minutes reach the text. For example, 9:15 to 11:45 is 9000000 ms,
            // which is 2 hours and 30 minutes, so the result is "2 hr 30 min"; 9:00 to 11:00 gives
            // "2 hr". An end before the start makes both parts negative and falls through to "0
            // min".
            if (elapsedHours > 0 && elapsedMinutes > 0) {
                return elapsedHours + " hr " + elapsedMinutes + " min";
            } else if (elapsedHours > 0) {
                return elapsedHours + " hr";
            } else if (elapsedMinutes > 0) {
                return elapsedMinutes + " min";
            } else {
                return "0 min";
            }

        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Formats as day, short month, then 12-hour time with the marker and no space between them.
     * Returns null if formatting throws.
     */
    public static String formatShortDateTime(long epoch) {
        Date date = new Date(epoch);
        SimpleDateFormat formatter = new SimpleDateFormat("dd MMM hh:mma", Locale.getDefault());
        String reportDate = null;

        try {
            reportDate = formatter.format(date);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return reportDate;
    }

    /**
     * Locale.ENGLISH keeps month names, day names and markers the same whatever the device
     * language. A pattern that SimpleDateFormat rejects throws from the constructor, which sits
     * outside the try.
     */
    public static String formatDateEnglish(long when, String pattern) {
        String strDate;
        Date date = new Date(when);
        SimpleDateFormat formatter = new SimpleDateFormat(pattern, Locale.ENGLISH);

        try {
            strDate = formatter.format(date);
        } catch (Exception e) {
            e.printStackTrace();
            strDate = null;
        }

        return strDate;
    }

    /**
     * Compares calendar days in the local zone, not 24-hour windows. A result on the same day
     * shows the time, the days just before and after show the yesterday and tomorrow strings from
     * resources, and anything else shows dd/MM/yy.
     */
    public static String formatRelativeDay(Context context, long dateTime) {
        final long oneDayMillis = 86400000L;
        final long currentTime = System.currentTimeMillis();
        final TimeZone timeZone = getDefaultTimeZone();
        // Each instant gets the offset in force at that instant, so a daylight-saving change
        // between the two is taken into account.
        int timeOffset = timeZone.getOffset(dateTime);
        long localisedTime = dateTime + timeOffset;
        long localisedCurrentTime = currentTime + timeZone.getOffset(currentTime);
        // Adding the offset and dividing by the milliseconds in a day gives a local day number.
        // For example, at +1 hour, 23:30 UTC becomes 00:30 local on the next day. Against a
        // current time of 22:00 UTC (23:00 local), the difference is 1, so the result is
        // "tomorrow".
        long localisedToday = localisedCurrentTime / oneDayMillis;
        long localisedThatDay = localisedTime / oneDayMillis;
        long difference = localisedThatDay - localisedToday;
        String thatDay;
        if (difference == 0) {
            SimpleDateFormat sdf = new SimpleDateFormat("h:mm a", Locale.getDefault());
            Date date = new Date(dateTime);
            thatDay = sdf.format(date).replace("am", "AM").replace("pm", "PM");
        } else if (difference == -1) {
            thatDay = context.getString(StringResources.day_title_yesterday);
        } else if (difference == 1) {
            thatDay = context.getString(StringResources.day_title_tomorrow);
        } else {
            thatDay = DateFormat.format("dd/MM/yy", dateTime).toString();
        }
        return thatDay;
    }

    /**
     * Short month then two-digit day; setting the default zone matches what the formatter already
     * uses.
     */
    public static String formatMonthDay(Date date) {
        SimpleDateFormat sdf = new SimpleDateFormat("MMM dd", Locale.getDefault());
        sdf.setTimeZone(TimeZone.getDefault());
        return sdf.format(date);
    }

    public static String formatDateWithPattern(Date date, String pattern) {
        SimpleDateFormat sdf = new SimpleDateFormat(pattern, Locale.getDefault());
        return sdf.format(date.getTime());
    }

    /**
     * Returns daysBack entries, starting with today and stepping back one calendar day each time.
     * Each entry holds a yyyy-MM-dd plain form and a display form, with or without the weekday.
     * For example, daysBack 3 gives today, yesterday and the day before, and any value below 2
     * gives today alone.
     */
    public static List<CustomDate> getLastDates(int daysBack, boolean includeDayName) {
        CustomDate customDate;
        List<CustomDate> datesList = new ArrayList<>();
        Calendar cal = Calendar.getInstance();
        cal.setTime(new Date());
        SimpleDateFormat simpleDateFormat1 = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        SimpleDateFormat simpleDateFormat2;
        if (includeDayName) {
            simpleDateFormat2 = new SimpleDateFormat("EEE, dd-MMM-yyyy", Locale.getDefault());
        } else {
            simpleDateFormat2 = new SimpleDateFormat("dd-MMM-yyyy", Locale.getDefault());
        }
        customDate = new CustomDate();
        customDate.setPlainDate(simpleDateFormat1.format(new Date()));
        customDate.setFormattedDate(simpleDateFormat2.format(new Date()));
        datesList.add(customDate);

        for (int i = 1; i < daysBack; i++) {
            // Calendar.add crosses month and year ends, so stepping back from the first of a month
            // lands on the last day of the previous month.
            cal.add(Calendar.DATE, -1);
            customDate = new CustomDate();
            customDate.setPlainDate(simpleDateFormat1.format(cal.getTime()));
            customDate.setFormattedDate(simpleDateFormat2.format(cal.getTime()));
            datesList.add(customDate);
            cal.setTime(cal.getTime());
        }
        return datesList;
    }

    /**
     * Shows the 12-hour hour and minutes with no am/pm marker, so a morning time and an evening
     * time look the same.
     */
    public static String getCurrentTime() {
        return new SimpleDateFormat("hh:mm", Locale.getDefault()).format(Calendar.getInstance().getTime());
    }

    /**
     * Day and short month, then 12-hour time with the marker. Returns null if formatting throws.
     */
    public static String formatDateMonthTime(long epoch) {
        Date date = new Date(epoch);
        SimpleDateFormat formatter = new SimpleDateFormat("dd MMM, hh:mm a", Locale.getDefault());
        String reportDate = null;

        try {
            reportDate = formatter.format(date);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return reportDate;
    }

    /**
     * Like formatDateEnglish but in the default locale, with lower-case "am"/"pm" in the result
     * upper-cased. Returns null if formatting throws.
     */
    public static String formatDateLocalized(long when, String pattern) {
        Date date = new Date(when);
        SimpleDateFormat formatter = new SimpleDateFormat(pattern, Locale.getDefault());
        String strDate = null;

        try {
            strDate = formatter.format(date);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (strDate != null) {
            strDate = strDate.replace("am", "AM").replace("pm", "PM");
        }
        return strDate;
    }

    public static String formatTimeSeconds(Date date) {
        SimpleDateFormat df = new SimpleDateFormat("hh:mm:ss a", Locale.getDefault());
        return df.format(date);
    }

    /**
     * Returns the last millisecond of the current local day, 23:59:59.999, as epoch millis. Adding
     * zero days leaves the date unchanged.
     */
    public static long getEndOfToday() {
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.DAY_OF_MONTH, 0);
        cal.set(Calendar.HOUR_OF_DAY, 23);
        cal.set(Calendar.MINUTE, 59);
        cal.set(Calendar.SECOND, 59);
        cal.set(Calendar.MILLISECOND, 999);
        return cal.getTimeInMillis();
    }

    /**
     * Time with a dot between hour and minute, then day and short month. The pattern leaves a
     * trailing space in the result.
     */
    public static String formatTimeDayMonth(long epoch) {
        Date date = new Date(epoch);
        SimpleDateFormat formatter = new SimpleDateFormat("hh.mma, dd MMM ", Locale.getDefault());
        String reportDate = null;

        try {
            reportDate = formatter.format(date);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return reportDate;
    }

    /**
     * Replaces the locale's am/pm strings with lower-case "am" and "pm". The "a" letter in the
     * caller's pattern then prints those two whatever the default locale.
     */
    public static String formatDateCustomAmPm(long epoch, String pattern) {
        Date date = new Date(epoch);
        SimpleDateFormat formatter = new SimpleDateFormat(pattern, Locale.getDefault());
        String reportDate = null;
        DateFormatSymbols symbols = new DateFormatSymbols(Locale.getDefault());
        symbols.setAmPmStrings(new String[]{"am", "pm"});
        formatter.setDateFormatSymbols(symbols);

        try {
            reportDate = formatter.format(date);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return reportDate;
    }

    public static String formatTime(Date date) {
        SimpleDateFormat df = new SimpleDateFormat("hh:mm a", Locale.getDefault());
        return df.format(date.getTime()).replace("am", "AM").replace("pm", "PM");
    }

    /**
     * Date and abbreviated weekday separated by " | ". Returns null if formatting throws.
     */
    public static String formatDayDateWeekday(long epoch) {
        Date date = new Date(epoch);
        SimpleDateFormat formatter = new SimpleDateFormat("dd-MMM-yyyy | E", Locale.getDefault());
        String reportDate = null;

        try {
            reportDate = formatter.format(date);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return reportDate;
    }

    public static String formatDayMonthYear(Date date) {
        SimpleDateFormat df = new SimpleDateFormat("dd MMM yyyy", Locale.getDefault());
        return df.format(date.getTime());
    }

    public static TimeZone getDefaultTimeZone() {
        return TimeZone.getDefault();
    }

    /**
     * SimpleDateFormat.format accepts a Number, here the boxed long, and treats it as epoch
     * millis; the other long-taking one-liners below rely on the same rule.
     */
    public static String formatIsoDate(long dateTime) {
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        return df.format(dateTime);
    }

    /**
     * The English locale fixes the marker text; the replace calls upper-case it if it comes out in
     * lower case.
     */
    public static String formatTime12h(long time) {
        return new SimpleDateFormat("h:mm a", Locale.ENGLISH).format(time).replace("am", "AM").replace("pm", "PM");
    }

    public static String formatDateMonthName(long when) {
        return new SimpleDateFormat("dd-MMM-yyyy", Locale.getDefault()).format(when);
    }

    public static String formatDateNumeric(long when) {
        return new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault()).format(when);
    }

    public static String formatDayMonth(long when) {
        return new SimpleDateFormat("dd MMM", Locale.getDefault()).format(when);
    }

    public static String formatDayOfMonth(long when) {
        return new SimpleDateFormat("dd", Locale.getDefault()).format(when);
    }

    /**
     * An instant that DateUtils.isToday accepts gets an "h:mm aa" time. Any other day gets the
     * constant string.
     */
    public static String formatTodayTime(long when) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(when);
        boolean datet = DateUtils.isToday(when);
        if (datet) {
            return DateFormat.format("h:mm aa", when).toString();
        } else {
            return "Blah";
        }
    }

    /**
     * Splits a second count into the quotient and remainder by 60 and labels them "hrs" and "min".
     * For example, 125 gives "2 hrs : 5 min", 120 gives "2 hrs", 45 gives "45 min" and 0 gives "".
     */
    public static String formatDurationMinutes(long durationInSecs) {
        int seconds = (int) durationInSecs;
        int minutes = seconds / 60;
        seconds = seconds % 60;
        if (minutes == 0) {
            if (seconds == 0) {
                return "";
            } else {
                return seconds + " min";
            }
        } else {
            if (seconds == 0) {
                return minutes + " hrs";
            } else {
                return minutes + " hrs" + " : " + seconds + " min";
            }
        }
    }

    /**
     * Breaks seconds into hours, minutes and seconds. For example, 3725 gives 1 hour plus 125
     * seconds, and the recursive call renders the 125 as "2 min 5 sec", giving "1 hr 2 min 5 sec".
     */
    public static String formatDurationSeconds(long durationInSecs) {
        int seconds = (int) durationInSecs;
        int minutes = seconds / 60;
        seconds = seconds % 60;
        int hours = minutes / 60;
        minutes = minutes % 60;
        if (hours > 0) {
            // The recursive call always receives less than an hour, so it never recurses again.
            // trim removes its trailing space or an empty remainder, so 3600 gives "1 hr".
            return (hours + " hr " + formatDurationSeconds(minutes * 60 + seconds)).trim();
        }
        if (minutes == 0) {
            if (seconds == 0) {
                return "";
            } else {
                return seconds + " sec";
            }
        } else {
            if (seconds == 0) {
                // Without an hours part the trailing space stays, so 60 gives "1 min ".
                return minutes + " min ";
            } else {
                return minutes + " min " + (seconds == 0 ? "" : seconds + " sec");
            }
        }
    }
}
