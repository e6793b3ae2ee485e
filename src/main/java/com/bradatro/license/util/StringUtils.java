/*
 * Blank tests on strings. trim() also strips control characters below the space, so a string of
 * tabs or newlines counts as blank.
 */
package com.bradatro.license.util;

/**
 * Null-safe blank tests: null, empty and whitespace-only strings are blank.
 */
public class StringUtils {

    public static boolean isBlank(String str) {
        return str == null || str.trim().length() == 0;
    }

    public static boolean isNotBlank(String str) {
        return !isBlank(str);
    }
}
