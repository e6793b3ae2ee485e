/*
 * Holds the names of two custom permissions in the app's package as string constants.
 */
package com.bradatro.license;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.bradatro.license.permission.C2D_MESSAGE";
        public static final String MAPS_RECEIVE="com.bradatro.license.permission.MAPS_RECEIVE";
    }
}
