package com.drarodor.cloud2.common;

import com.drarodor.cloud2.activity.bean.CalendarBean;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class DateUtils {
    public static final String DEFAULT_FORMAT = "yyyyMMdd";
    public static final String SOURCE_PATTERN = "yyyyMMddHHmmss";
    public static final String TARGET_PATTERN = "yyyy-MM-dd HH:mm:ss";
    private static final String[] WEEK_DAYS = {"星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六"};

    public static String getCurrentDate() {
        return getCurrentDate(DEFAULT_FORMAT);
    }

    public static String getCurrentDate(String pattern) {
        return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date());
    }

    /**
     * Reads date with the first pattern and writes it with the second. Text that does not match
     * gives null.
     */
    public static String formatDate(String date, String fromPattern, String toPattern) {
        if (date == null) {
            return null;
        }
        try {
            Date parsed = new SimpleDateFormat(fromPattern, Locale.CHINA).parse(date);
            return new SimpleDateFormat(toPattern, Locale.CHINA).format(parsed);
        } catch (ParseException e) {
            return null;
        }
    }

    public static String formatDate(long millis, String pattern) {
        return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(millis));
    }

    /**
     * A report time as the backend sends it: 13 digits are a millisecond time, otherwise
     * yyyyMMddHHmmss (or its yyyyMMdd start). Shown as yyyy-MM-dd HH:mm:ss, or yyyy-MM-dd for a
     * bare date; anything else is returned as given.
     */
    public static String formatDate(String dateTime) {
        if (dateTime == null || !dateTime.matches("\\d+")) {
            return dateTime;
        }
        if (dateTime.length() == 13) {
            return formatDate(Long.parseLong(dateTime), TARGET_PATTERN);
        }
        if (dateTime.length() >= 14) {
            return formatDate(dateTime.substring(0, 14), SOURCE_PATTERN, TARGET_PATTERN);
        }
        if (dateTime.length() >= 8) {
            return formatDate(dateTime.substring(0, 8), DEFAULT_FORMAT, "yyyy-MM-dd");
        }
        return dateTime;
    }

    public static String getWeekDay(String date) {
        return getWeekDay(date, DEFAULT_FORMAT);
    }

    /**
     * For example 20180317 with yyyyMMdd gives 星期六. Unreadable text gives "".
     */
    public static String getWeekDay(String date, String pattern) {
        try {
            Calendar cal = Calendar.getInstance();
            cal.setTime(new SimpleDateFormat(pattern, Locale.CHINA).parse(date));
            return WEEK_DAYS[cal.get(Calendar.DAY_OF_WEEK) - 1];
        } catch (Exception e) {
            return "";
        }
    }

    public static String addDays(String date, String pattern, int days) {
        try {
            SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.CHINA);
            Calendar cal = Calendar.getInstance();
            cal.setTime(format.parse(date));
            cal.add(Calendar.DAY_OF_MONTH, days);
            return format.format(cal.getTime());
        } catch (ParseException e) {
            return null;
        }
    }

    /**
     * The calendar grid from start: count days that can be picked, after read-only cells for the
     * days of start's week before it, so each date sits under its weekday (Sunday first).
     */
    public static List<CalendarBean> getCalendarList(Date start, int count, String pattern) {
        List<CalendarBean> list = new ArrayList<CalendarBean>();
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.CHINA);
        Calendar cal = Calendar.getInstance();
        cal.setTime(start);
        int leading = cal.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
        cal.add(Calendar.DAY_OF_MONTH, -leading);
        for (int i = 0; i < leading + count; i++) {
            CalendarBean bean = new CalendarBean();
            bean.setDateStr(format.format(cal.getTime()));
            bean.setDay(cal.get(Calendar.DAY_OF_MONTH));
            bean.setReadOnly(i < leading);
            list.add(bean);
            cal.add(Calendar.DAY_OF_MONTH, 1);
        }
        return list;
    }
}
