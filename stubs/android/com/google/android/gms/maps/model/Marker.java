package com.google.android.gms.maps.model;

/*
 * Stand-in for Google Play services' Marker: a marker a GoogleMap keeps, with the position, title
 * and snippet it was added with.
 */
public class Marker {

    private final LatLng position;
    private final String title;
    private final String snippet;

    public Marker(MarkerOptions options) {
        this.position = options.position;
        this.title = options.title;
        this.snippet = options.snippet;
    }

    public LatLng getPosition() {
        return position;
    }

    public String getTitle() {
        return title;
    }

    public String getSnippet() {
        return snippet;
    }
}
