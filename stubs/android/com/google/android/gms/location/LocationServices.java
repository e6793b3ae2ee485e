/*
 * FusedLocationApi is a concrete class here; in Play services it is an interface.
 */
package com.google.android.gms.location;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;

/*
 * Stand-in for Google Play services' LocationServices: API is what a GoogleApiClient is built
 * with; FusedLocationApi hands on to Android's LocationManager. A client that disconnects stops
 * the updates it asked for.
 */
public class LocationServices {

    public static final FusedLocationProviderApi FusedLocationApi = new FusedLocationProviderApi();

    public static final Api API = new Api() {
        @Override
        protected void onDisconnect(GoogleApiClient client) {
            FusedLocationApi.removeLocationUpdates(client);
        }
    };

    private LocationServices() {
    }
}
