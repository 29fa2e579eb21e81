/*
 * formatCurrentTime feeds the current instant into formatTime; formatDate applies the same shift
 * but picks a medium date style in the configuration locale.
 */
package com.briviro.asep.radar.live.util;

import android.content.Context;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Formats times of a place: epoch milliseconds shifted by the place's UTC offset (milliseconds)
 * and printed by a UTC formatter, so the device time zone plays no part.
 */
public class TimeFormatter {

    public static String formatTime(long millis, int offsetMillis, String pattern) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.getDefault());
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        // Example: 12:00 UTC with offsetMillis 3600000 shifts to 13:00, which the UTC formatter
        // prints as the place's clock time, "13:00" for pattern HH:mm.
        return format.format(new Date(millis + offsetMillis));
    }

    /**
     * The date in the app's language, e.g. "Jun 3, 2024".
     */
    public static String formatDate(long millis, int offsetMillis, Context context) {
        // The locale comes from the resource configuration, not Locale.getDefault, so it follows
        // the app's language.
        DateFormat format = DateFormat.getDateInstance(DateFormat.MEDIUM, context.getResources().getConfiguration().locale);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date(millis + offsetMillis));
    }

    public static String formatCurrentTime(int offsetMillis, String pattern) {
        return formatTime(System.currentTimeMillis(), offsetMillis, pattern);
    }

    /**
     * Today's date in the device time zone, in the same style as formatDate.
     */
    public static String formatCurrentDate(Context context) {
        return DateFormat.getDateInstance(DateFormat.MEDIUM, context.getResources().getConfiguration().locale).format(new Date());
    }
}
