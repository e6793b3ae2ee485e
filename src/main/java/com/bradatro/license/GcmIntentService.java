/*
 * Handles push messages from Google Cloud Messaging on the IntentService worker thread and turns
 * them into status-bar notifications with a sound. onHandleIntent sorts each intent by its message
 * type. Send-error and deleted-message types post a generic notification. A regular message has
 * its "payload" extra parsed into a PushNotification, whose sender, text, type and optional image
 * URL shape the notification. getBitmapFromURL downloads the sender's image for the large icon,
 * sendNotification builds and posts the notification, and the intent is then handed back to
 * GcmBroadcastReceiver.
 */
package com.bradatro.license;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.bradatro.license.activity.DashboardActivity;
import com.bradatro.license.trips.dto.TripAction;
import com.bradatro.license.util.StringUtils;
import com.bradatro.license.util.Utility;
import com.bradatro.license.web.api.json.PushNotification;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class GcmIntentService extends IntentService {
   
    public static final int NOTIFICATION_ID = 1;
    /**
     * Fetched again on every sendNotification call before it is used.
     */
    private NotificationManager mNotificationManager;
    
  
    public static final String TAG = "Khaki Notification Intent Service";
    
    private String content;
    private String sentBy;
    
    NotificationCompat.Builder builder;

    public GcmIntentService() {
        super("GcmIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
                
        Bundle extras = intent.getExtras();
        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
        String messageType = gcm.getMessageType(intent);

        if (!extras.isEmpty()) {  // has effect of unparcelling Bundle
            /*
             * Filter messages based on message type. Since it is likely that GCM
             * will be extended in the future with new message types, just ignore
             * any message types you're not interested in, or that you don't
             * recognize. 
             **/
            if (GoogleCloudMessaging.
                    MESSAGE_TYPE_SEND_ERROR.equals(messageType)) {
                // Send-error and deleted types post an auto-cancel notification whose text is the
                // raw extras dump; no payload is parsed for them and no sound is played.
                sendNotification("Send error: " + extras.toString(), "Pocket Khaki", null, true);
            } else if (GoogleCloudMessaging.
                    MESSAGE_TYPE_DELETED.equals(messageType)) {
                sendNotification("Deleted messages on server: " +
                        extras.toString(), "Pocket Khaki", null, true);
            // If it's a regular GCM message, do some work. 
            } else if (GoogleCloudMessaging.
                    MESSAGE_TYPE_MESSAGE.equals(messageType)) {
                
                Log.i(TAG, "Completed work @ " + SystemClock.elapsedRealtime());
                // Post notification of received message.
                
                String message = extras.getString("payload");
            
                // When parseString returns null, nothing is posted or played, and the code goes
                // straight on to the wake lock release.
                PushNotification pn  = PushNotification.parseString(message);
                if(pn != null) {
                	Bitmap bm = null;
                	String profileImg = pn.getUserImageURL();
                	// A blank URL, or the literal USER_ICON in any case, skips the download and
                	// leaves bm null, so the notification gets no large icon. The download runs
                	// here, synchronously on the worker thread, before anything is posted.
                	if( !StringUtils.isBlank(profileImg) && !profileImg.equalsIgnoreCase("USER_ICON")) {
                		bm = getBitmapFromURL(profileImg);
                	}
                	
                	// Panic notifications stay until the user opens them.
                	if(pn.getType() == TripAction.PANIC.getKey()) {
                		sendNotification(pn.getMessage(), pn.getFrom(), bm, false);	
                	}
                	else {
                		// Any non-panic type is auto-cancelled, so its notification disappears
                		// once the user taps it.
                		sendNotification(pn.getMessage(), pn.getFrom(), bm, true);
                	}                	
                	Log.i(TAG, "Received: " + extras.toString());
                	// The sound follows the same type test: panic plays the bundled alert resource
                	// and everything else plays the device's default notification sound. Any
                	// exception from the ringtone lookup or from playback, including a null
                	// Ringtone returned by getRingtone, is printed here, so the wake lock release
                	// below still runs.
                	try {
                        
                        if(pn.getType() == TripAction.PANIC.getKey()) {
                            Uri url = Uri.parse("android.resource://" + getPackageName() + "/"
                                    + R.raw.alert);
                            Ringtone r = RingtoneManager.getRingtone(getApplicationContext(), url);
                            r.play();    
                        }
                        else {
                            Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                            Ringtone r = RingtoneManager.getRingtone(getApplicationContext(), notification);
                            r.play();
                        }
                        
                    } catch (Exception e) {
                        e.printStackTrace();
                    }					
                }
            }
        }
        // Release the wake lock provided by the WakefulBroadcastReceiver.
        GcmBroadcastReceiver.completeWakefulIntent(intent);
    }

    // Put the message into a notification and post it.
    private void sendNotification(String msg, String from, Bitmap bm_default, Boolean autoCancel) {
        mNotificationManager = (NotificationManager)
                this.getSystemService(Context.NOTIFICATION_SERVICE);

        // Every notification opens DashboardActivity through request code 0 with flags 0, so they
        // all share one PendingIntent.
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
                new Intent(this, DashboardActivity.class), 0);
        
        // On API 16 and up the notification gets the expandable big-text style and, when a bitmap
        // was downloaded, the sender's image as its large icon. Older devices get only the small
        // icon, title and text.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this);
            mBuilder.setSmallIcon(R.drawable.ic_launcher)
                    .setContentTitle(from)
                    .setContentText(msg)
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(msg))
                    .setContentText(msg);
            
            if(bm_default != null) {                
                mBuilder.setLargeIcon(bm_default);
            }
            mBuilder.setAutoCancel(autoCancel);

            mBuilder.setContentIntent(contentIntent);
                        
            // Posted under the id from Utility.generatePin() rather than a fixed id, so a post
            // replaces an earlier notification only when the two ids match.
            mNotificationManager.notify(Utility.generatePin(), mBuilder.build());
        }
        else {
            NotificationCompat.Builder mBuilder =
                    new NotificationCompat.Builder(this);
            mBuilder.setSmallIcon(R.drawable.ic_launcher);
            mBuilder.setContentTitle(from);
            
            mBuilder.setContentText(msg);
            mBuilder.setContentIntent(contentIntent);
            mBuilder.setAutoCancel(autoCancel);
            mNotificationManager.notify(Utility.generatePin(), mBuilder.build());
        }
    }

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getSentBy() {
		return sentBy;
	}

	public void setSentBy(String sentBy) {
		this.sentBy = sentBy;
	}
	
	
	/**
	 * Opens an HTTP connection to the URL, decodes the response body as a bitmap and returns it.
	 * Returns null when the URL is malformed (MalformedURLException is an IOException), when the
	 * connection fails, or when BitmapFactory cannot decode the stream. It blocks until the
	 * download ends, so callers must keep it off the main thread.
	 */
	public Bitmap getBitmapFromURL(String strURL) {
	    Bitmap bitmap = null;
		try {
	        URL url = new URL(strURL);
	        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
	        connection.setDoInput(true);
	        connection.connect();
	        InputStream input = connection.getInputStream();
	        bitmap = BitmapFactory.decodeStream(input);
	        input.close();
	        connection.disconnect();
	    } catch (IOException e) {
	        e.printStackTrace();
	    }
		return bitmap;
	}
}
