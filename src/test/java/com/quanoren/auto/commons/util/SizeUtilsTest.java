/*
 * Pins the size helpers. SizeUtils turns strings such as "2 KB" into byte counts using 1024-based
 * units whose names match in any case. It also finds an amount and unit in text through a caller's
 * regex, and rejects strings that don't start with a number. Constants.DataUnit, GeneralUtils and
 * StringUtils turn byte counts back into text, with two decimals above plain bytes.
 */
package com.quanoren.auto.commons.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.InputMismatchException;

import org.junit.Test;

import com.quanoren.auto.commons.util.SizeUtils.Unit;

public class SizeUtilsTest {

    @Test
    public void sizeStringsInEachUnit() {
        // A bare number with no unit is taken as bytes.
        assertEquals(512, SizeUtils.bytesFromString("512"));
        assertEquals(2048, SizeUtils.bytesFromString("2 KB"));
        assertEquals(3L * 1024 * 1024, SizeUtils.bytesFromString("3 mb"));
        assertEquals(3L * 1024 * 1024 * 1024, SizeUtils.bytesFromString("3 GB"));
        assertEquals(5L * 1024 * 1024 * 1024, SizeUtils.getGBAsBytes(5));
        // The fractional amount survives in Size, and the mixed-case "gB" still resolves to
        // GIGABYTE.
        SizeUtils.Size size = SizeUtils.getSizeFromString("1.5 gB");
        assertEquals(Unit.GIGABYTE, size.getUnit());
        assertEquals(1.5, size.getAmount(), 0);
        // The captured group gives the amount "40" and the unit comes back as MEGABYTE; a pattern
        // that finds nothing gives null.
        Pair<String, Unit> found = SizeUtils.findSizeAndUnitUsingPattern("Total: (\\d+) MB", "Disk Total: 40 MB free");
        assertEquals("40", found.getFirst());
        assertEquals(Unit.MEGABYTE, found.getSecond());
        assertNull(SizeUtils.findSizeAndUnitUsingPattern("Total: (\\d+)", "none"));
    }

    @Test(expected = InputMismatchException.class)
    public void aSizeStringThatDoesNotStartWithANumberIsRefused() {
        SizeUtils.bytesFromString("KB 2");
    }

    @Test
    public void dataUnitsAndHumanReadableBytes() {
        assertEquals(1024L * 1024 * 1024 * 1024, Constants.DataUnit.getBytes("TB"));
        assertEquals("1.00 MB", Constants.DataUnit.MB.toString());
        assertEquals("100 B", GeneralUtils.convertBytesToHumanReadable(100L));
        // 1536 is 1.5 × 1024, so it prints as 1.50 KB, while 100 stays in bytes with no decimals.
        assertEquals("1.50 KB", GeneralUtils.convertBytesToHumanReadable(1536L));
        assertEquals("2.00 GB", GeneralUtils.convertBytesToHumanReadable(2L * 1024 * 1024 * 1024));
        // getDisplayString keeps exactly 1024 in bytes, while 1536 × 1024 becomes 1.50 MB.
        assertEquals("1024 B", StringUtils.getDisplayString(1024));
        assertEquals("1.50 MB", StringUtils.getDisplayString(1536 * 1024));
    }

    @Test(expected = IllegalArgumentException.class)
    public void anUnknownDataUnitIsRefused() {
        Constants.DataUnit.getBytes("XB");
    }
}
