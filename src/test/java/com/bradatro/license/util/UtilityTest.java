/*
 * Pins down the helpers in StringUtils and Utility by example: blank checks, phone and vehicle
 * number cleanup, splitting a stored contact list, time differences, random codes, and thinning a
 * JSON location dump to map markers.
 */
package com.bradatro.license.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.junit.Test;

public class UtilityTest {

    @Test
    public void blankMeansNullEmptyOrWhitespace() {
        assertTrue(StringUtils.isBlank(null));
        assertTrue(StringUtils.isBlank(" \t"));
        assertTrue(StringUtils.isNotBlank(" a "));
    }

    @Test
    public void phoneNumbersAreCheckedAndNormalised() {
        assertTrue(Utility.validatePhoneNumber("9876543210"));
        assertTrue(Utility.validatePhoneNumber("+919876543210"));
        assertFalse(Utility.validatePhoneNumber("98765"));
        // The check rejects separators, though formatPhoneNumber removes them, as the last
        // assertion shows.
        assertFalse(Utility.validatePhoneNumber("98765-43210"));
        assertFalse(Utility.validatePhoneNumber(null));
        assertEquals("+919876543210", Utility.formatPhoneNumber("+91 98765-43210"));
    }

    @Test
    public void vehicleNumberKeepsUpperCaseLettersAndDigits() {
        assertEquals("KA01AB1234", Utility.formatVehicleNumber("ka-01 ab 1234"));
        // Input with no letters or digits gives the empty string, not null.
        assertEquals("", Utility.formatVehicleNumber("- -"));
    }

    @Test
    public void storedContactListIsSplitAndChecked() {
        // Split on commas only, so the space after the comma stays on the second item.
        assertEquals(Arrays.asList("111", " 222"), Utility.convertToListString("111, 222"));
        assertTrue(Utility.validListSize(Arrays.asList("111")));
        assertFalse(Utility.validListSize(new ArrayList<String>()));
        assertFalse(Utility.validListSize(null));
    }

    @Test
    public void timeDifferences() {
        Date now = new Date(100000L);
        assertEquals(Long.valueOf(15000L), Utility.calDiff(now, new Date(115000L)));
        // A missing end date counts as a difference of 0 rather than an error.
        assertEquals(Long.valueOf(0L), Utility.calDiff(now, null));
        // 130999 - 100000 = 30999 ms, cut down to 30 whole seconds.
        assertEquals(Long.valueOf(30L), Utility.timeDiffInSec(now, new Date(130999L)));
    }

    @Test
    public void codesHaveTheAskedLengthAndPinsFourDigits() {
        assertTrue(Utility.generateRandomPassword(6).matches("[0-9]{6}"));
        int pin = Utility.generatePin();
        assertTrue(pin >= 1000 && pin <= 9999);
    }

    @Test
    public void locationDumpGivesAtMostNMarksSpreadOverTheTrip() {
        StringBuilder dump = new StringBuilder("[");
        for (int i = 0; i < 25; i++) {
            // Point i has latitude 12 + i and comes one minute after the point before it, so a
            // mark's latitude tells which point it came from.
            dump.append(i > 0 ? "," : "").append("{\"latitude\":").append(12 + i).append(",\"longitude\":77.5,\"createdOn\":")
                    .append(1418123456789L + i * 60000L).append("}");
        }
        dump.append("]");

        List<MarkerOptions> marks = Utility.getMapMarks(dump.toString(), 10);

        // With 25 points and a limit of 10, the latitudes 12 and 15 show every third point is
        // taken: 0, 3, …, 24 makes nine marks.
        assertEquals(9, marks.size());
        assertEquals(12.0, marks.get(0).getPosition().latitude, 0.0);
        assertEquals(15.0, marks.get(1).getPosition().latitude, 0.0);
        assertEquals(77.5, marks.get(8).getPosition().longitude, 0.0);
    }
}
