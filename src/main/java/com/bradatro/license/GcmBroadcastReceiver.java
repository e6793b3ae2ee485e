/*
 * Turns every broadcast it receives into an explicit start of GcmIntentService in this same
 * package, so the intent keeps its extras and the service runs under the wake lock that
 * startWakefulService takes.
 */
package com.bradatro.license;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

/**
 * Hands each GCM message to GcmIntentService and keeps the device awake until the service calls
 * completeWakefulIntent.
 */
public class GcmBroadcastReceiver extends WakefulBroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        ComponentName service = new ComponentName(context.getPackageName(), GcmIntentService.class.getName());
        startWakefulService(context, intent.setComponent(service));
        // Marks the ordered broadcast as handled for the sender.
        setResultCode(Activity.RESULT_OK);
    }
}
