/*
 * Pins down which 11-digit numbers isPhoneNumber accepts by their leading digits, and checks that
 * truncate appends an ellipsis only when the text is longer than the limit.
 */
package com.tordatro.calvevan.libs.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StringUtilTest {

    @Test
    public void phoneNumberAcceptsMobilePrefixesAndRejectsOthers() {
        assertTrue(StringUtil.isPhoneNumber("13812345678"));
        assertTrue(StringUtil.isPhoneNumber("14712345678"));
        assertTrue(StringUtil.isPhoneNumber("18912345678"));

        // Prefixes 154 and 181, lengths 10 and 12, a leading 2 and the empty string are all
        // rejected.
        assertFalse(StringUtil.isPhoneNumber("15412345678"));
        assertFalse(StringUtil.isPhoneNumber("18112345678"));
        assertFalse(StringUtil.isPhoneNumber("1381234567"));
        assertFalse(StringUtil.isPhoneNumber("138123456789"));
        assertFalse(StringUtil.isPhoneNumber("23812345678"));
        assertFalse(StringUtil.isPhoneNumber(""));
    }

    @Test
    public void truncateMarksOverflowingTextWithAnEllipsis() {
        assertEquals("abc…", StringUtil.truncate("abcd", 3));
        assertEquals("abc", StringUtil.truncate("abc", 3));
    }
}
