/*
 * Formats dates as text in two layouts: a numeric year-month-day string that falls back to now on
 * null, and a month-name form that returns empty text on null.
 */
package com.quavorio.sdk.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class SystemUtility {
    public static final String FORMAT_DATE_TIME = "yyyy-MM-dd";
    public static String getDateTime(Date date){
        SimpleDateFormat dateFormat = new SimpleDateFormat(FORMAT_DATE_TIME, Locale.US);
        if (date!=null)
            return dateFormat.format(date);
        return dateFormat.format(new Date());
    }

    public static String getDateinFormat(Date date) {
        if (date == null) {
            return "";
        }
        String dd = new SimpleDateFormat("dd").format(date);
        // These formatters use the default locale rather than Locale.US, so the month abbreviation
        // follows the device language.
        String mmm = new SimpleDateFormat("MMM").format(date);
        String yyyy = new SimpleDateFormat("yyyy").format(date);
        return mmm + " " + dd+", "+yyyy;
    }
}
