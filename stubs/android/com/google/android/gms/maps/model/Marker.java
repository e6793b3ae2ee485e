package com.google.android.gms.maps.model;

/*
 * Stand-in for Google Play services' Marker: a marker a GoogleMap keeps, at the position it was
 * added with.
 */
public class Marker {

    private final LatLng position;

    public Marker(MarkerOptions options) {
        // The title and snippet are dropped here, while the Play services Marker keeps them for
        // getTitle and getSnippet.
        this.position = options.position;
    }

    public LatLng getPosition() {
        return position;
    }
}
