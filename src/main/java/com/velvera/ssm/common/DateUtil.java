/*
 * Formats dates in the agent's file format and turns date limits into text or into a point in the
 * past. UNITS, UNIT_NAMES and UNIT_FIELDS are parallel: a unit letter's index in UNITS picks both
 * its name and its Calendar field, so all three must change together.
 */
package com.velvera.ssm.common;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Date helpers. A date limit is a number and a unit: s, m, h, d, M (month) or y, e.g. "1d".
 */
public final class DateUtil {
    /** The date and time format of the agent's files. */
    public static final String DATE_TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";

    /** The units of a date limit. */
    private static final String UNITS = "smhdMy";
    /** The name of each unit. */
    private static final String[] UNIT_NAMES = {"second(s)", "minute(s)", "hour(s)", "day(s)", "month(s)",
        "year(s)"};
    /** The calendar field of each unit. */
    private static final int[] UNIT_FIELDS = {Calendar.SECOND, Calendar.MINUTE, Calendar.HOUR_OF_DAY,
        Calendar.DAY_OF_MONTH, Calendar.MONTH, Calendar.YEAR};

    private DateUtil() {
    }

    /**
     * Formats a date and time.
     *
     * @param date the date
     * @return e.g. 2026-12-15 10:00:00
     */
    public static String toDateTimeString(Date date) {
        // A new SimpleDateFormat is built on each call because that class is not thread-safe to
        // share; it uses the default time zone.
        return new SimpleDateFormat(DATE_TIME_FORMAT).format(date);
    }

    /**
     * Spells out a date limit.
     *
     * @param limit the date limit, e.g. "1d"
     * @return e.g. "1 day(s)"
     */
    public static String getDurationString(String limit) {
        // The last character is the unit. An unknown unit gives -1 and an
        // ArrayIndexOutOfBoundsException. Case matters: "m" is minutes and "M" is months.
        int unit = UNITS.indexOf(limit.charAt(limit.length() - 1));
        return limit.substring(0, limit.length() - 1) + " " + UNIT_NAMES[unit];
    }

    /**
     * Gets the time that lies a date limit before now.
     *
     * @param limit the date limit, e.g. "1d"
     * @return the time
     */
    public static Date getDateBefore(String limit) {
        int unit = UNITS.indexOf(limit.charAt(limit.length() - 1));
        Calendar calendar = Calendar.getInstance();
        // "2y" subtracts 2 from YEAR of the current time; a count that is not a number throws
        // NumberFormatException.
        calendar.add(UNIT_FIELDS[unit], -Integer.parseInt(limit.substring(0, limit.length() - 1)));
        return calendar.getTime();
    }
}
