/*
 * Checks that the shared GsonUtils.gson writes a Date as its epoch milliseconds and reads it back,
 * from the plain number or from its double form.
 */
package com.bradatro.license.util;

import static org.junit.Assert.assertEquals;

import com.bradatro.license.activity.UILApplication;

import java.util.Date;

import org.junit.Test;

public class GsonUtilsTest {

    @Test
    public void datesAreWrittenAndReadAsEpochMillis() {
        UILApplication.gsonBuilder();
        Date date = new Date(1418123456789L);

        assertEquals("1418123456789", GsonUtils.gson.toJson(date));
        assertEquals(date, GsonUtils.gson.fromJson("1418123456789", Date.class));
    }

    @Test
    public void dateIsReadFromTheDoubleFormOfAGenericPayload() {
        // 1.418123456789E12 is the same 1418123456789 ms written as a double, so both tests expect
        // one Date.
        assertEquals(new Date(1418123456789L), GsonUtils.gson.fromJson("1.418123456789E12", Date.class));
    }
}
