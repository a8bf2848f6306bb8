package com.jieli.remarry.base.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class TimeFormatUtils {

    /**
     * Age at which a birthday counts as adult.
     */
    public static final int ADULT_AGE = 18;

    public static String format(Date date, String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
    }

    /**
     * An hour of the day as the push settings send and show it: 8 gives "08:00", 22 gives
     * "22:00". The server's "HH:mm" values are read back by their hour part.
     */
    public static String format(int hour) {
        return String.format(Locale.US, "%02d:00", hour);
    }

    /**
     * A countdown of millis as hours, minutes and seconds, "HH:mm:ss": 90000 gives "00:01:30".
     * Hours are not wrapped at 24. A negative count gives "".
     */
    public static String formatTime(long millis) {
        if (millis < 0) {
            return "";
        }
        long totalSeconds = millis / 1000;
        long hours = totalSeconds / 3600;
        long minutes = totalSeconds % 3600 / 60;
        long seconds = totalSeconds % 60;
        return String.format(Locale.US, "%02d:%02d:%02d", hours, minutes, seconds);
    }

    /**
     * Now as "yyyy-MM-dd HH:mm:ss".
     */
    public static String getCurrentTime() {
        return format(new Date(), "yyyy-MM-dd HH:mm:ss");
    }

    /**
     * Days in a month, with month counted from 1 (January) to 12: February has 29 days in a leap
     * year.
     */
    public static int getDaysInMonth(int year, int month) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.MONTH, month - 1);
        return calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    /**
     * True when someone born on birthday has turned 18 by today; on the 18th birthday itself
     * they have.
     */
    public static boolean isAdult(Date birthday) {
        Calendar adultDay = Calendar.getInstance();
        adultDay.setTime(birthday);
        adultDay.add(Calendar.YEAR, ADULT_AGE);
        Calendar today = Calendar.getInstance();
        if (adultDay.get(Calendar.YEAR) != today.get(Calendar.YEAR)) {
            return adultDay.get(Calendar.YEAR) < today.get(Calendar.YEAR);
        }
        return adultDay.get(Calendar.DAY_OF_YEAR) <= today.get(Calendar.DAY_OF_YEAR);
    }

    /**
     * Parses text with the pattern. Text that does not match gives null.
     */
    public static Date parse(String text, String pattern) {
        try {
            return new SimpleDateFormat(pattern, Locale.getDefault()).parse(text);
        } catch (ParseException e) {
            e.printStackTrace();
            return null;
        }
    }
}
