package com.quavelix.net.ui;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Date formatting for list rows.
 */
public class DateHelper {

    // A time in milliseconds in the given pattern, e.g. "hh:mm aa" gives "09:05 PM".
    public static String getDisplayDate(long time, String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(time));
    }
}
