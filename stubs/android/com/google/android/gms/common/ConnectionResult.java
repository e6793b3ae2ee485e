package com.google.android.gms.common;

/*
 * Stand-in for Google Play services' ConnectionResult: the outcome of a check or a connection,
 * as an error code (SUCCESS when all went well).
 */
public class ConnectionResult {

    /**
     * Only SUCCESS is defined here; Play services also names error codes.
     */
    public static final int SUCCESS = 0;

    private final int errorCode;

    public ConnectionResult(int errorCode) {
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
