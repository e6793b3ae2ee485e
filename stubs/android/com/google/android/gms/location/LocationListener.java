package com.google.android.gms.location;

import android.location.Location;

/*
 * Stand-in for Google Play services' location LocationListener: receives the locations that
 * LocationServices.FusedLocationApi hands on.
 */
public interface LocationListener {
    void onLocationChanged(Location location);
}
