/*
 * Keeps one notification in step with the GPS provider. Each broadcast it receives checks whether
 * GPS is enabled. When GPS is off it posts a notification whose tap opens the system location
 * settings; when GPS is on it cancels that notification.
 */
package com.bradatro.license.system.services;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;

import com.bradatro.license.R;

public class GPSStatusReceiver  extends BroadcastReceiver {

    /**
     * Static because Android creates a new receiver instance for each broadcast, so a later
     * instance must be able to cancel what an earlier one posted. It stays null until a
     * notification has been posted in this process, and the cancel branch is skipped until then.
     */
    private static NotificationManager notificationManager;
    /**
     * The same ID is used for notify and cancel, so repeated "off" broadcasts replace a single
     * notification instead of stacking new ones.
     */
    public static int NOTIFICATION =  424324324;

    @Override
    public void onReceive(Context context, Intent gpsIntent) {

        Intent lintent  = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        PendingIntent pIntent = PendingIntent.getActivity(context, 0, lintent, 0);
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        boolean gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);

        if(!gpsEnabled) {

            notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // Write message for notification
            NotificationCompat.Builder noti = new NotificationCompat.Builder(context);
            noti.setContentTitle("Tracking is OFF");
            noti.setContentText("GPS is OFF. Please put it on.");
            noti.setSmallIcon(R.drawable.ic_launcher);
            noti.setContentIntent(pIntent);
            notificationManager.notify(NOTIFICATION, noti.build());

        }else if(notificationManager!=null) {
            notificationManager.cancel(NOTIFICATION);
        }
    }
}
