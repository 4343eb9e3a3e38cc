/*
 * Checks DateUtils on yyyy-MM-dd strings: adding days across month and year ends, the end of a
 * leap-year February, the previous month across a year and a weekday name. It then checks counts
 * and comparisons against today.
 */
package com.norsaro.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class DateUtilsTest {

    @Test
    public void countsCalendarDays() {
        assertEquals("2024-03-01", DateUtils.addDays("2024-02-28", 2));
        assertEquals("2023-12-31", DateUtils.addDays("2024-01-01", -1));
        assertEquals("2024-02-29", DateUtils.getMonthEnd("2024-02"));
        assertEquals("2023-12", DateUtils.getPrevMonth("2024-01"));
        assertEquals("周三", DateUtils.getWeekDay("2024-05-01"));

        String today = DateUtils.getToday();
        String[] tomorrow = DateUtils.getTomorrow().split("-");
        // daysFromToday takes year, zero-based month and day, so tomorrow's month is lowered by
        // one; tomorrow then gives 1.
        assertEquals(1, DateUtils.daysFromToday(new int[]{Integer.parseInt(tomorrow[0]),
                Integer.parseInt(tomorrow[1]) - 1, Integer.parseInt(tomorrow[2])}));
        assertTrue(DateUtils.isBeforeToday(DateUtils.addDays(today, -1)));
        // Today itself is not before today.
        assertFalse(DateUtils.isBeforeToday(today));
        // isBeyondDays is strict: 29 days ahead stays within a limit of 29, and 30 days ahead is
        // beyond it.
        assertFalse(DateUtils.isBeyondDays(DateUtils.addDays(today, 29), 29));
        assertTrue(DateUtils.isBeyondDays(DateUtils.addDays(today, 30), 29));
    }
}
