package com.google.android.gms.maps.model;

/*
 * Stand-in for Google Play services' BitmapDescriptorFactory: makes a marker icon from a drawable
 * resource (the stand-in map draws nothing, so the icon is not loaded).
 */
public class BitmapDescriptorFactory {

    private BitmapDescriptorFactory() {
    }

    public static BitmapDescriptor fromResource(int resourceId) {
        return new BitmapDescriptor();
    }
}
