package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

/*
 * Stand-in for Google Play services' CameraUpdateFactory: makes the CameraUpdate for a position.
 */
public class CameraUpdateFactory {

    private CameraUpdateFactory() {
    }

    /**
     * Play services also offers newLatLng, zoomTo and more.
     */
    public static CameraUpdate newCameraPosition(CameraPosition position) {
        return new CameraUpdate(position);
    }
}
