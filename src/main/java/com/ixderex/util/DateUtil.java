package com.ixderex.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Date helpers; dates as text are "yyyy-MM-dd".
 */
public class DateUtil {

    public static int getNowYear() {
        return Calendar.getInstance().get(Calendar.YEAR);
    }

    public static int getYear() {
        return getNowYear();
    }

    /** The date dayOffset days from today. */
    public static String getYMD(int dayOffset) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_MONTH, dayOffset);
        return new SimpleDateFormat("yyyy-MM-dd").format(calendar.getTime());
    }

    public static String getToday() {
        return getYMD(0);
    }

    /** "yyyy-MM-dd" to [year, month 1-12, day]. */
    public static List<Integer> getDateForString(String date) {
        List<Integer> list = new ArrayList<>();
        for (String part : date.split("-")) {
            list.add(Integer.parseInt(part));
        }
        return list;
    }

    /**
     * True when start is not after end (same day included), i.e. start..end is a valid range;
     * false when start is later or a date cannot be read.
     */
    public static boolean isDateOneBigger(String start, String end) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        try {
            return !format.parse(start).after(format.parse(end));
        } catch (ParseException e) {
            e.printStackTrace();
            return false;
        }
    }

    /** True when date lies in start..end, both ends included. */
    public static boolean isEffectiveDate(Date date, Date start, Date end) {
        return !date.before(start) && !date.after(end);
    }
}
