/*
 * Checks DateUtils' future test against the current clock and its date formats, with the default
 * time zone pinned to Asia/Shanghai for each test and restored afterwards so other tests keep
 * their own.
 */
package com.tordatro.calvevan.libs.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class DateUtilsTest {

    private TimeZone saved;

    @Before
    public void shanghai() {
        saved = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai"));
    }

    @After
    public void restore() {
        TimeZone.setDefault(saved);
    }

    @Test
    public void bookingKeepsOnlyFutureDatesAndShowsThemAsDays() {
        long now = System.currentTimeMillis();
        // An hour on either side of now keeps the result clear of the clock moving during the
        // call.
        assertTrue(DateUtils.isFutureTimestamp(now + 3600_000L));
        assertFalse(DateUtils.isFutureTimestamp(now - 3600_000L));

        // 2025-12-24 19:30 in Shanghai
        long millis = 1766575800000L;
        assertEquals("2025-12-24", DateUtils.formatDateOnly(millis));
        assertEquals("2025-12-24", DateUtils.formatDate(new java.util.Date(millis)));
    }

    @Test
    public void messagesShowMonthDayAndTime() {
        // The same instant as above, shown as month and day with 24-hour time and no year.
        assertEquals("12月24日 19:30", DateUtils.formatChineseDateTime(1766575800000L));
    }
}
