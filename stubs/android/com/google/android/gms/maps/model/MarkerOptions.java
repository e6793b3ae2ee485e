package com.google.android.gms.maps.model;

/*
 * Stand-in for Google Play services' MarkerOptions: the position, title and snippet of a marker
 * to add to a GoogleMap.
 */
public class MarkerOptions {

    LatLng position;
    String title;
    String snippet;

    public MarkerOptions position(LatLng position) {
        // A null position is accepted here, while Play services throws IllegalArgumentException
        // because a marker needs a position.
        this.position = position;
        return this;
    }

    public MarkerOptions title(String title) {
        this.title = title;
        return this;
    }

    public MarkerOptions snippet(String snippet) {
        this.snippet = snippet;
        return this;
    }

    // The stand-in map draws nothing, so the icon is not kept.
    public MarkerOptions icon(BitmapDescriptor icon) {
        return this;
    }

    public LatLng getPosition() {
        return position;
    }
}
