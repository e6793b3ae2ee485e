package com.google.android.gms.location;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;

/*
 * Stand-in for Google Play services' fused location provider (LocationServices.FusedLocationApi).
 * It hands on to Android's LocationManager, GPS provider: the locations the device reports reach
 * the app's LocationListener on the main thread.
 */
public class FusedLocationProviderApi {

    private static class Registration {
        final GoogleApiClient client;
        final android.location.LocationListener forward;

        Registration(GoogleApiClient client, android.location.LocationListener forward) {
            this.client = client;
            this.forward = forward;
        }
    }

    private final Map<LocationListener, Registration> registrations =
            new HashMap<LocationListener, Registration>();

    FusedLocationProviderApi() {
    }

    /**
     * Only the GPS provider's last fix, whereas the fused provider also draws on network
     * locations.
     */
    public Location getLastLocation(GoogleApiClient client) {
        return locationManager(client).getLastKnownLocation(LocationManager.GPS_PROVIDER);
    }

    public void requestLocationUpdates(GoogleApiClient client, LocationRequest request,
            final LocationListener listener) {
        removeLocationUpdates(client, listener);
        android.location.LocationListener forward = new android.location.LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                listener.onLocationChanged(location);
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
            }

            @Override
            public void onProviderEnabled(String provider) {
            }

            @Override
            public void onProviderDisabled(String provider) {
            }
        };
        // Fastest interval and smallest displacement become LocationManager's minimum time and
        // distance. Interval and priority, which Play services honours, play no part, and unset
        // fields stay 0.
        locationManager(client).requestLocationUpdates(LocationManager.GPS_PROVIDER,
                request.fastestInterval, request.smallestDisplacement, forward,
                Looper.getMainLooper());
        registrations.put(listener, new Registration(client, forward));
    }

    public void removeLocationUpdates(GoogleApiClient client, LocationListener listener) {
        Registration registration = registrations.remove(listener);
        if (registration != null) {
            locationManager(registration.client).removeUpdates(registration.forward);
        }
    }

    // Called when a client disconnects: its updates stop.
    void removeLocationUpdates(GoogleApiClient client) {
        Iterator<Registration> it = registrations.values().iterator();
        while (it.hasNext()) {
            Registration registration = it.next();
            if (registration.client == client) {
                locationManager(client).removeUpdates(registration.forward);
                it.remove();
            }
        }
    }

    private static LocationManager locationManager(GoogleApiClient client) {
        return (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
    }
}
