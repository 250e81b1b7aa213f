/*
 * Formats epoch milliseconds with a pattern the caller gives, in English and the default time
 * zone, through one shared instance.
 */
package com.obvalin.utility;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtils {
    private static final DateUtils instance = new DateUtils();

    private DateUtils() {
    }

    public static DateUtils getInstance() {
        return instance;
    }

    public String getTodaysDate(String format) {
        return getFormattedDate(System.currentTimeMillis(), format);
    }

    public String getFormattedDate(long millis, String format) {
        // A new formatter on each call means concurrent callers share no formatter state; an
        // invalid pattern throws IllegalArgumentException.
        return new SimpleDateFormat(format, Locale.ENGLISH).format(new Date(millis));
    }
}
