package com.norsaro.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Dates as the app shows and sends them: days "yyyy-MM-dd", months "yyyy-MM", moments
 * "yyyy-MM-dd HH:mm". Day arithmetic counts calendar days in the device's time zone.
 */
public class DateUtils {

    private static final String DAY = "yyyy-MM-dd";
    private static final String MONTH = "yyyy-MM";
    private static final String MINUTE = "yyyy-MM-dd HH:mm";

    public static String formatDate(Date date, String pattern) {
        return new SimpleDateFormat(pattern, Locale.CHINA).format(date);
    }

    /**
     * Null when the text does not match the pattern.
     */
    public static Date parseDate(String text, String pattern) {
        try {
            return new SimpleDateFormat(pattern, Locale.CHINA).parse(text);
        } catch (ParseException e) {
            return null;
        }
    }

    /**
     * The date moved by the given number of days.
     */
    public static Date offsetDate(Date date, int days) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        cal.add(Calendar.DATE, days);
        return cal.getTime();
    }

    public static String getToday() {
        return formatDate(new Date(), DAY);
    }

    public static String getTomorrow() {
        return addDays(getToday(), 1);
    }

    public static String getCurrentTime() {
        return formatDate(new Date(), MINUTE);
    }

    /**
     * "2024-05-30" plus 2 gives "2024-06-01".
     */
    public static String addDays(String day, int days) {
        return formatDate(offsetDate(parseDate(day, DAY), days), DAY);
    }

    /**
     * Days from today to the day given as {year, month from 0, day}: 0 today, 1 tomorrow,
     * negative before today.
     */
    public static long daysFromToday(int[] ymd) {
        Calendar day = Calendar.getInstance();
        day.clear();
        day.set(ymd[0], ymd[1], ymd[2]);
        Date today = parseDate(getToday(), DAY);
        // Rounding absorbs the hour a daylight saving change adds or removes.
        return Math.round((day.getTimeInMillis() - today.getTime()) / (24 * 3600 * 1000.0));
    }

    private static long daysFromToday(String day) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(parseDate(day, DAY));
        return daysFromToday(new int[]{cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DATE)});
    }

    public static boolean isBeforeToday(String day) {
        return daysFromToday(day) < 0;
    }

    /**
     * Whether the day lies more than the given number of days after today.
     */
    public static boolean isBeyondDays(String day, int days) {
        return daysFromToday(day) > days;
    }

    /**
     * Whether day a comes before day b.
     */
    public static boolean isDateBefore(String a, String b) {
        return parseDate(a, DAY).before(parseDate(b, DAY));
    }

    /**
     * Whether moment a comes after moment b.
     */
    public static boolean isLaterThan(String a, String b) {
        return parseDate(a, MINUTE).after(parseDate(b, MINUTE));
    }

    /**
     * The weekday of the day, such as "周三".
     */
    public static String getWeekDay(String day) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(parseDate(day, DAY));
        return "周" + "日一二三四五六".charAt(cal.get(Calendar.DAY_OF_WEEK) - 1);
    }

    /**
     * The four digits of an "HH:mm" time, one each, or null for any other text.
     */
    public static String[] splitTime(String time) {
        if (time == null || !time.matches("\\d{2}:\\d{2}")) {
            return null;
        }
        String digits = time.replace(":", "");
        return new String[]{digits.substring(0, 1), digits.substring(1, 2), digits.substring(2, 3), digits.substring(3)};
    }

    public static String getCurrentMonth() {
        return formatDate(new Date(), MONTH);
    }

    public static String getNextMonth(String month) {
        return addMonths(month, 1);
    }

    public static String getPrevMonth(String month) {
        return addMonths(month, -1);
    }

    private static String addMonths(String month, int months) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(parseDate(month, MONTH));
        cal.add(Calendar.MONTH, months);
        return formatDate(cal.getTime(), MONTH);
    }

    public static String getMonthStart(String month) {
        return month + "-01";
    }

    public static String getMonthEnd(String month) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(parseDate(month, MONTH));
        return month + "-" + cal.getActualMaximum(Calendar.DATE);
    }

    /**
     * Recent orders are those made since the first of the current month.
     */
    public static String getDefaultStartDate() {
        return getMonthStart(getCurrentMonth());
    }
}
