package com.google.android.gms.maps;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

/*
 * Stand-in for Google Play services' GoogleMap. It draws nothing: it keeps the markers added to
 * it and the camera position it was last moved to.
 */
public class GoogleMap {

    private final List<Marker> markers = new ArrayList<Marker>();
    private CameraPosition cameraPosition;

    GoogleMap() {
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options);
        markers.add(marker);
        return marker;
    }

    // Nothing is drawn, so the camera is at once where the animation would end.
    public void animateCamera(CameraUpdate update) {
        cameraPosition = update.position;
    }

    /**
     * Null until animateCamera is first called, whereas Play services always gives the map's
     * current position.
     */
    public CameraPosition getCameraPosition() {
        return cameraPosition;
    }

    public List<Marker> getMarkers() {
        return Collections.unmodifiableList(markers);
    }
}
