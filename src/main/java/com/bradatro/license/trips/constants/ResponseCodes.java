/*
 * Maps response codes to their string form, so ERROR_CODE_12 gives "12".
 */
package com.bradatro.license.trips.constants;

public enum ResponseCodes {


    ERROR_CODE_12{
        @Override
        public String getValue() {
            return "12";
        }
    };


    public abstract String getValue();
}
