package com.google.android.gms.common.api;

/*
 * Stand-in for Google Play services' Api: names a service a GoogleApiClient is built with
 * (Builder.addApi). A service overrides onDisconnect to drop what a client asked of it.
 */
public class Api {

    /**
     * A hook of this stub; Play services' Api has no such method.
     */
    protected void onDisconnect(GoogleApiClient client) {
    }
}
