package com.calrerex.android.javaclasses;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/** Dates written as "dd-<English month>-yyyy", as the chat and notification times are. */
public class Dates {

    /** The day before the date, in the same form; used when a local time falls on the day before. */
    public static String dayBefore(String date) {
        SimpleDateFormat format = new SimpleDateFormat("dd-MMMM-yyyy", Locale.ENGLISH);
        try {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(format.parse(date.trim()));
            calendar.add(Calendar.DAY_OF_MONTH, -1);
            return format.format(calendar.getTime());
        } catch (ParseException e) {
            return date;
        }
    }
}
