/*
 * Checks a great-circle distance on a sphere of radius 6378137 m, and a two-decimal rounding that
 * must not depend on the default locale.
 */
package com.calvevan.lslx.image;

import static org.junit.Assert.assertEquals;

import java.util.Locale;

import org.junit.Test;

public class AppUtilsTest {

    @Test
    public void distanceAcrossAndAlongTheEquator() {
        double quarter = Math.PI / 2 * 6378137.0;
        // From latitude -30 to 30 is 60 degrees, two thirds of the 90 degrees in a quarter arc.
        assertEquals(quarter * 2 / 3, AppUtils.distanceMeters(-30, 0, 30, 0), 1);
        assertEquals(quarter, AppUtils.distanceMeters(0, 0, 0, 90), 1);
    }

    @Test
    public void roundsToTwoDecimalsWhereTheLocaleWritesACommaDecimal() {
        Locale locale = Locale.getDefault();
        Locale.setDefault(Locale.GERMANY);
        try {
            assertEquals(3.14, AppUtils.roundToTwoDecimals(3.14159), 0);
        } finally {
            // Restores the locale so later tests don't run in German.
            Locale.setDefault(locale);
        }
    }
}
