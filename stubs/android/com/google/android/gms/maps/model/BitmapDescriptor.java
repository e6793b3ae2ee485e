package com.google.android.gms.maps.model;

/*
 * Stand-in for Google Play services' BitmapDescriptor: a marker's icon. The stand-in map draws
 * nothing, so it carries no image.
 */
public class BitmapDescriptor {

    BitmapDescriptor() {
    }
}
