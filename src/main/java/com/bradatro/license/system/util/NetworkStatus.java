/*
 * Keeps one shared instance holding the application context passed in most recently, and asks
 * ConnectivityManager whether the active network is connected.
 */
package com.bradatro.license.system.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Tells whether the device has a connected network (needs ACCESS_NETWORK_STATE).
 */
public class NetworkStatus {

    private static NetworkStatus instance = new NetworkStatus();

    private Context context;

    public static NetworkStatus getInstance(Context context) {
        // The application context is stored rather than the caller's, so an Activity is not kept
        // alive. Every call replaces the stored context.
        instance.context = context.getApplicationContext();
        return instance;
    }

    public boolean isOnline() {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // No active network gives false, and a network that is still connecting also counts as
        // offline.
        return networkInfo != null && networkInfo.isConnected();
    }
}
