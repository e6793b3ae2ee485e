/*
 * Watches the accelerometer for a burst of hard shakes and, while a trip id is stored, raises a
 * panic notification and reports the alert to the server. After 15 seconds it texts every
 * emergency contact unless "StopPanicSMS" has been set to a value containing STOP. The text
 * includes the "LastKnownLocation" written by LocationService. onStart resets that flag to START.
 * The shake count, shake time and alert cooldown are static, so they survive the service being
 * re-created within the process.
 */
package com.bradatro.license.system.services;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.telephony.SmsManager;
import android.util.Log;

import com.bradatro.license.R;
import com.bradatro.license.StopPanicSMSActivity;
import com.bradatro.license.activity.UILApplication;
import com.bradatro.license.util.StringUtils;
import com.bradatro.license.util.Utility;
import com.bradatro.license.web.api.json.PanicAlertRequest;
import com.bradatro.license.web.api.services.TripService;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

public class ShakerService extends Service 
{

	
	private SensorManager mSensorManager;
	static private Integer shakeCount 	 = 0;
	static private Date lastShakeTime	 = new Date();
	static private Boolean stopPlayingRingtone = false;
	static private Integer timeGap = 0;
	/**
	 * Starts at class load time, so the first alert can fire as soon as the current time is past
	 * it.
	 */
	static private Date lastAlertSentAt = new Date();
	public static NotificationManager notificationManager;
	public static int NOTIFICATION = 3132133;
	
	public static Boolean sendPanicSMS = true;
	
	@Override
	public IBinder onBind(Intent intent) 
	{
		return null;
	}
	
    @Override
    public void onCreate() 
    {
            super.onCreate();

            mSensorManager = (SensorManager) getApplicationContext().getSystemService(Context.SENSOR_SERVICE);
            mSensorManager.registerListener(mSensorListener, mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_NORMAL);
            mAccel = 0.00f;
    	    mAccelCurrent = SensorManager.GRAVITY_EARTH;
    	    mAccelLast = SensorManager.GRAVITY_EARTH;
    }

	@Override
    public void onStart(Intent intent, int startId) 
    {
		// Resets the flag so a STOP left over from an earlier alert does not cancel the SMS for
		// the next one.
		UILApplication.putString(getApplicationContext(), "StopPanicSMS", "START");
         mSensorManager.registerListener(mSensorListener, mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_NORMAL);
    }

    @Override
    public void onDestroy() 
    {
            // Stops the sensor callbacks; no shake is counted after this.
            mSensorManager.unregisterListener(mSensorListener);
            stopSelf();
            super.onDestroy();
    }
    
    private float mAccel; 		// acceleration apart from gravity
	private float mAccelCurrent;// current acceleration including gravity
	private float mAccelLast;	// last acceleration including gravity
	
    private final SensorEventListener mSensorListener = new SensorEventListener() {

        @Override
        public void onSensorChanged( SensorEvent se ) {
                float x = se.values[0];
                float y = se.values[1];
                float z = se.values[2];
                mAccelLast = mAccelCurrent;
                
                // Magnitude of the acceleration vector, gravity included; a device at rest reads
                // about 9.81, which is why both fields start at GRAVITY_EARTH.
                mAccelCurrent = (float) Math.sqrt(x*x + y*y + z*z);
                float delta = mAccelCurrent - mAccelLast;
                // Each step keeps 90% of the old value and adds 80% of the new change. Example:
                // from 0, a jump of 8 gives 6.4, which is over the threshold. A still device
                // drives the change to 0, and mAccel then decays toward 0.
                mAccel = mAccel * 0.9f + delta * 0.8f; // perform low-cut filter
        		
                if(mAccel >6) {
            		Log.i("M Accel Value", Float.toString(mAccel)+" <===");
            		Log.i("M Delta Value", Float.toString(delta)+" <====");
            		Log.i("M Accel Current Value", Float.toString(mAccelCurrent)+" <======");
            		
            		Long diff = calDiff(lastShakeTime, new Date());
            		
            		// A sample over the threshold within 302 ms of the previous one adds to the
            		// count; a longer gap resets it to 0.
            		if( diff <= 302 )
            		{
            			++shakeCount;
            			
            		} else {
            			
            			shakeCount = 0;
            			
            		}
            		
            		lastShakeTime = new Date();
            		Log.i("Shake Count + Time ", String.valueOf(shakeCount +" - "+diff) );
            		
            			
            		// After a reset, five more samples over the threshold, each within 302 ms of
            		// the one before, bring the count to 5 and fire the alert; the count then
            		// starts again at 0.
            		if( shakeCount > 4 )
            		{
            			shakeCount = 0;
            			// Exceptions are caught and logged so the sensor callback keeps running.
            			try{
                			runThisOnPanicAlert( getApplicationContext() );
                			
                		} catch(Exception e)
                		{
                			e.printStackTrace();
                		}
                		
            			
            		}
            		
            	}
        }
        
        private void runThisOnPanicAlert( Context context )
        {
        	Date currentTime = new Date();
        	// Alerts inside the cooldown are dropped without notice. The cooldown is pushed one
        	// minute ahead even when createNotification finds no trip id and does nothing.
        	if( lastAlertSentAt.before(currentTime) ) 
        	{
        		
        		createNotification( getApplicationContext() );
        		
        		// allow the next alert only after one minute
        		Calendar cal = Calendar.getInstance();
            	cal.setTime( new Date() );
        		lastAlertSentAt = Utility.addNMinutesToTime(cal, 1).getTime();
        		
        		
        	}
        	
        }

        public void createNotification(Context context)
		{
			// Prepare intent which is triggered if the
			// notification is selected

			String longText = getString(R.string.panic_notification_text);
			String tripId = UILApplication.getString(getApplicationContext(), "UserTripId");

			// With no trip id stored, there is no notification, no server call and no SMS.
			if( StringUtils.isNotBlank(tripId) )
			{ 
				Intent intent = new Intent(context, StopPanicSMSActivity.class);
			
				
				// The same PendingIntent serves as the notification tap and as the DO NOT SEND SMS
				// button, and both open StopPanicSMSActivity.
				PendingIntent pIntent = PendingIntent.getActivity(context, 0, intent, 0);
				NotificationCompat.Builder mBuilder;
				mBuilder = new NotificationCompat.Builder(context);

				mBuilder.setContentTitle( longText )
				.setContentText("Selected contacts of this trip have been alerted. They now know your location, please hold tight.")
				.setVibrate( new long[]{ 1000, 1000, 1000, 1000, 1000  } )
				.setSmallIcon(R.drawable.panic)
				.setContentIntent(pIntent);
			
				
				// Below Jelly Bean the notification has no action button and no big text.
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
				{
					
				} else
				{
				  mBuilder.addAction(R.drawable.stop_small, "DO NOT SEND SMS", pIntent);
				  mBuilder.setStyle(new NotificationCompat.BigTextStyle().bigText(longText));  
				}

				// Kept in the static field, which the background thread and updateNotification
				// check before updating the notification.
				notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);  
				notificationManager.notify(NOTIFICATION, mBuilder.build());
				
				
				// report the panic alert to the server
				try{
					TripService ts = new TripService();
					PanicAlertRequest req = new PanicAlertRequest();
					req.setTripId(tripId);
					
					// If this call throws, the catch below lets the SMS path go on, but
					// PanicSMSActivationTime is not stored. On success, that time is set 15
					// seconds ahead, matching the thread's sleep.
					ts.sendPanicAlert(UILApplication.getAppContext(), req, responseHandler());
					

					Calendar now = Calendar.getInstance();
					now.setTime( new Date());
					UILApplication.putDate(context, "PanicSMSActivationTime", ( Utility.addSecondsToTime(now, 15).getTime() ));
					
				}catch(Exception e){
					
					Log.i("No Internet", "Continue Sending SMS");
				}
				
				
				
				
				
				// wait 15 seconds so the user can cancel before the SMS are sent
				Thread background = new Thread() 
				{
		            @Override
		            public void run()
		            {
		            	try 
		    			{
		    				// Blocks only this background thread, giving the user 15 seconds to
		    				// set the stop flag.
		    				sleep(15*1000);
		    				
		    				String checkStatus = UILApplication.getString(getApplicationContext() , "StopPanicSMS");
		    				// SMS go out only if the flag is non-blank and contains no STOP;
		    				// otherwise the else branch puts START back so the next alert is not
		    				// blocked.
		    				if( StringUtils.isNotBlank(checkStatus)  && ! checkStatus.contains("STOP"))
		    				{
		    					
		    					String defaultNumbers = UILApplication.getString(getApplicationContext(), "EmergencyContactList");
		    					
		    					if( StringUtils.isNotBlank(defaultNumbers) )
		    					{
		    						// The stored contact list is parsed by
		    						// Utility.convertToListString; nothing is sent if it is blank
		    						// or the list fails validListSize.
		    						List<String> contactNumbers = Utility.convertToListString(defaultNumbers);
			    					String panicSMS = getString(R.string.panic_sms_text);

			    					String lastKnownLoc = UILApplication.getString(getApplicationContext(), "LastKnownLocation");
			    					
			    					// Appends a map link that carries the stored "lat,lon" text as
			    					// its query.
			    					panicSMS = new StringBuilder().append( panicSMS ).append(" Last Known Location https://www.google.com/maps?q=").append(lastKnownLoc).toString();
			    					
			    					if( Utility.validListSize(contactNumbers))
			    					{
			    						int sent = 0;
			    						for (String num : contactNumbers) 
			    						{
			    				            SmsManager smsManager = SmsManager.getDefault();
			    				            // A number that fails is logged and skipped; the others
			    				            // still get the SMS, and the notification counts those sent.
			    				            try {
			    				            	smsManager.sendTextMessage(num.trim(), null, panicSMS, null, null);
			    				            	sent++;
			    				            } catch (Exception e) {
			    				            	Log.e("Panic SMS", "SMS to an emergency contact failed", e);
			    				            }
			    						}
			    					    
			    						// The count passed on can be 0 when every send throws.
			    						if( notificationManager != null )
			    							updateNotification(getApplicationContext(), sent );
			    						
			    					}
		    						
			    					Log.i("Panic SMS", "SMS Sent Successfully");
		    					}
		    					
		    					
		    				} else {
		    					
		    					UILApplication.putString(getApplicationContext(), "StopPanicSMS", "START");
		    					Log.i("Panic SMS", "SMS Sending stopped");
		    				}
		    			}catch (Exception e) {
		    				
		    			}
        				
		            }
        		};

				background.start();
				
			}
		}

		private void updateNotification(Context context, Integer sendSMSTo)
		{
			// sendSMSTo is the number of sendTextMessage calls that did not throw.
			String longText = "We have sent sms to your "+sendSMSTo+" emergency contacts. Hang on, they soon will contact you.";
			

			NotificationCompat.Builder noti = new NotificationCompat.Builder(
					context)
					.setContentTitle("SMS sent succesfully")
					.setContentText(longText)
					.setSmallIcon(R.drawable.ic_launcher)
					.setVibrate( new long[]{ 1000, 1000, 1000, 1000, 1000  } );

			
			// The fixed id replaces the panic notification with this summary.
			if( notificationManager != null )
				notificationManager.notify(NOTIFICATION, noti.build());	
		}
		
        private AsyncHttpResponseHandler responseHandler()
	    {
	    	// Only a success is logged; failures are left to the library's default handling.
	    	return new JsonHttpResponseHandler() 
				{
					@Override
					public void onSuccess(JSONObject response)
					{
						Log.i("Panic Alert", "Alert sent to all");
				   }
				   
				};
	    }
        
        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {}
    
        private Long calDiff( Date prevdate, Date newDate )
    	{
    		// Milliseconds from prevdate to newDate; the value is negative if newDate is earlier.
    		return newDate.getTime() - prevdate.getTime(); // Difference in Millisecond
    	}
};

}
