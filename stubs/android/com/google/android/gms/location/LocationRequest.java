/*
 * Setters return void, not the request as in Play services, so calls cannot be chained.
 */
package com.google.android.gms.location;

/*
 * Stand-in for Google Play services' LocationRequest: how often and after how much movement
 * FusedLocationApi hands on a location. The stand-in always uses the GPS provider.
 */
public class LocationRequest {

    public static final int PRIORITY_HIGH_ACCURACY = 100;

    long fastestInterval;
    float smallestDisplacement;

    // The GPS provider takes no rate to aim for; the fastest interval bounds the updates.
    public void setInterval(long millis) {
    }

    public void setFastestInterval(long millis) {
        fastestInterval = millis;
    }

    // Every priority is served by the GPS provider.
    public void setPriority(int priority) {
    }

    public void setSmallestDisplacement(float meters) {
        smallestDisplacement = meters;
    }
}
