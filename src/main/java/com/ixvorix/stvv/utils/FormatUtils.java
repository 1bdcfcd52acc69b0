package com.ixvorix.stvv.utils;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * Dates of the club's matches, shown in the club's time zone.
 */
public class FormatUtils {
    /** The moment of a Unix time in seconds. */
    public static Date getLocalizedDatetime(long unixSeconds) {
        return new Date(unixSeconds * 1000);
    }

    /** A time in milliseconds, formatted in the club's time zone. */
    public static String getDateLocal(long millis, String format) {
        return getDate(new Date(millis), format);
    }

    public static String getDate(Date date, String format) {
        SimpleDateFormat formatter = new SimpleDateFormat(format, StadiaSettings.DATE_TIME_LOCALE);
        formatter.setTimeZone(TimeZone.getTimeZone(StadiaSettings.DATE_TIMEZONE));
        return formatter.format(date);
    }

    /** The pattern of a match's date and time, as the device orders day and month. */
    public static String getLocalizedDateTimeFormat(Context context) {
        return android.text.format.DateFormat.getBestDateTimePattern(StadiaSettings.DATE_TIME_LOCALE, "ddMMyyyyHHmm");
    }
}
