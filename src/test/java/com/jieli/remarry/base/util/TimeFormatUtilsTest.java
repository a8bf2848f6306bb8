/*
 * Checks TimeFormatUtils against fixed inputs and against dates built from today's clock. The
 * cases are: an adulthood check right at the 18th birthday, a yyyy-MM-dd parse that round-trips
 * and rejects other layouts, month lengths including the century leap rules, "HH:00" hour strings
 * read back by their hour, and a millisecond countdown shown as HH:mm:ss.
 */
package com.jieli.remarry.base.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Calendar;
import java.util.Date;

import org.junit.Test;

/**
 * Time formatting the birthday step, the date picker, the push settings and the recommendation
 * countdown rest on.
 */
public class TimeFormatUtilsTest {

    /**
     * Starts from now, goes back the given years, then forward the given days. For example, (18,
     * 1) gives a date one day after the 18th anniversary, so that birthday is still ahead.
     */
    private static Date yearsAgo(int years, int plusDays) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.YEAR, -years);
        c.add(Calendar.DAY_OF_MONTH, plusDays);
        return c.getTime();
    }

    @Test
    public void birthdayStepAcceptsOnlyAdults() {
        assertTrue(TimeFormatUtils.isAdult(yearsAgo(18, 0)));    // 18th birthday today
        assertFalse(TimeFormatUtils.isAdult(yearsAgo(18, 1)));   // turns 18 tomorrow
        assertTrue(TimeFormatUtils.isAdult(yearsAgo(40, 0)));
    }

    @Test
    public void birthdayIsStoredAsIsoDateAndParsedBack() {
        Date date = TimeFormatUtils.parse("1985-07-09", "yyyy-MM-dd");
        assertEquals("1985-07-09", TimeFormatUtils.format(date, "yyyy-MM-dd"));
        // A string in another layout comes back as null rather than throwing, so callers must
        // check for null.
        assertEquals(null, TimeFormatUtils.parse("09/07/1985", "yyyy-MM-dd"));
    }

    @Test
    public void datePickerDayCountFollowsMonthAndLeapYear() {
        // Months are 1-based here: 1 is January with 31 days and 2 is February.
        assertEquals(31, TimeFormatUtils.getDaysInMonth(2017, 1));
        assertEquals(30, TimeFormatUtils.getDaysInMonth(2017, 4));
        assertEquals(28, TimeFormatUtils.getDaysInMonth(2017, 2));
        assertEquals(29, TimeFormatUtils.getDaysInMonth(2016, 2));
        // 1900 is divisible by 100 but not by 400, so it has 28 days; 2000 is divisible by 400, so
        // it has 29.
        assertEquals(28, TimeFormatUtils.getDaysInMonth(1900, 2));
        assertEquals(29, TimeFormatUtils.getDaysInMonth(2000, 2));
    }

    @Test
    public void pushHoursAreSentAsHourColonZeroAndReadBackByTheirHour() {
        assertEquals("08:00", TimeFormatUtils.format(8));
        assertEquals("23:00", TimeFormatUtils.format(23));
        // PushSettingsPresenter reads the hour back with split(":")[0]
        assertEquals(8, (int) Integer.valueOf(TimeFormatUtils.format(8).split(":")[0]));
    }

    @Test
    public void countdownShowsHoursMinutesSeconds() {
        // 90 000 ms is 00:01:30, and 86 399 000 ms is 23:59:59. The 999 ms left below one second
        // shows as zero, and a negative span gives an empty string.
        assertEquals("00:01:30", TimeFormatUtils.formatTime(90 * 1000L));
        assertEquals("23:59:59", TimeFormatUtils.formatTime((24 * 3600 - 1) * 1000L));
        assertEquals("00:00:00", TimeFormatUtils.formatTime(999));
        assertEquals("", TimeFormatUtils.formatTime(-1000));
    }
}
