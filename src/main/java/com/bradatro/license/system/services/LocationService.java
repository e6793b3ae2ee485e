/*
 * Tracks GPS fixes and, for a trip in the STARTED state, stores each point and sends it to the
 * server. onStart gets the LocationManager, reads the time and distance settings and requests GPS
 * updates for the single MyLocationListener; onDestroy removes that request. Each accepted fix is
 * written onto the shared broadcast intent and saved as "LastKnownLocation" in app storage. The
 * fix is then either saved as a new trip point or counted as wait time on the last point.
 * commitOldLocationData groups every uncommitted stored location by trip id and sends one request
 * per trip; a request's locations are marked committed only when it succeeds.
 */
package com.bradatro.license.system.services;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.widget.Toast;

import com.bradatro.license.R;
import com.bradatro.license.activity.UILApplication;
import com.bradatro.license.data.model.LocationData;
import com.bradatro.license.data.model.UserTrip;
import com.bradatro.license.util.StringUtils;
import com.bradatro.license.web.api.json.UserTripLocationDataRequest;
import com.bradatro.license.web.api.services.TripService;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONObject;

public class LocationService extends Service
{
	/**
	 * Created once in onCreate and reused for every broadcast, so each accepted fix overwrites the
	 * extras left by the one before.
	 */
	Intent intent;
	
	public LocationManager locationManager;
	public MyLocationListener listener;
	/**
	 * The last fix isBetterLocation accepted, against which each new fix is compared; null until
	 * the first fix, so the first fix is always accepted.
	 */
	public Location previousBestLocation = null;
	/**
	 * Default values only; onStart replaces both with the stored settings before requesting
	 * updates.
	 */
	public int minTimeTravel=30000; //30 SEC
	public int minDistanceTravel = 100; // 100 Meters

	NotificationManager notificationManager;
	public static int NOTIFICATION = 424324324;
	
    public static final String BROADCAST_ACTION = "Hello World";
    
    @Override
    public void onCreate() 
    {    	
    	super.onCreate();
        intent = new Intent(BROADCAST_ACTION);
    }
    
    int counter = 0;
    @Override
    public void onStart(Intent intent, int startId)
    {
		// One listener serves every start call: a repeated start renews its request, and onDestroy
		// removes it.
		locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        if( listener == null )
        	listener = new MyLocationListener();
        
        // Both settings come from app storage on every start; minTimeTravel becomes the minimum
        // time in milliseconds between GPS updates.
        minDistanceTravel = UILApplication.getInt(getApplicationContext(), "LocationServiceDistanceSetting");
        minTimeTravel = UILApplication.getInt(getApplicationContext(), "LocationServiceTimeSetting");
        
        // The third argument, 10, is the minimum distance in metres between updates, and the
        // second is the minimum time in milliseconds.
        locationManager.requestLocationUpdates( LocationManager.GPS_PROVIDER, minTimeTravel, 10, listener);
    }
    
    
    
    @Override
    public IBinder onBind(Intent intent)
    {
        // Binding is not offered, so clients can only start and stop this service.
        return null;
    }
    
    /**
     * 120000 ms, the window within which two fixes are weighed by accuracy rather than by age
     * alone.
     */
    private static final int TWO_MINUTES = 1000 * 60 * 2;
    
    /**
     * A fix more than two minutes newer always wins and one more than two minutes older always
     * loses. Within that window it wins if it is more accurate, if it is newer and no less
     * accurate, or if it is newer, from the same provider and at most 200 worse. Example: a fix 60
     * s newer with accuracy 50 against 30 gives a delta of 20, so it is accepted only when both
     * share a provider.
     */
    protected boolean isBetterLocation(Location location, Location currentBestLocation) {
    	boolean result = false;
    	if (currentBestLocation == null) {
	        // A new location is always better than no location
	        result =  true;
	    } else
    		
	    {
	    	
	        // Check whether the new location fix is newer or older
	        long timeDelta = location.getTime() - currentBestLocation.getTime();
	        boolean isSignificantlyNewer = timeDelta > TWO_MINUTES;
	        boolean isSignificantlyOlder = timeDelta < -TWO_MINUTES;
	        
	        boolean isNewer = timeDelta > 0;
			
	        if (isSignificantlyNewer)  result= true;
	         // If the new location is more than two minutes older, it must be worse
	        else if (isSignificantlyOlder) result= false;
	        else {
	        
	        // Check whether the new location fix is more or less accurate
	        int accuracyDelta = (int) (location.getAccuracy() - currentBestLocation.getAccuracy());
	        boolean isLessAccurate = accuracyDelta > 0;
	        boolean isMoreAccurate = accuracyDelta < 0;
	        boolean isSignificantlyLessAccurate = accuracyDelta > 200;
	        // Check if the old and new location are from the same provider
	        boolean isFromSameProvider = isSameProvider(location.getProvider(),
	                currentBestLocation.getProvider());

	        // Determine location quality using a combination of timeliness and accuracy
	        if (isMoreAccurate) {
	             result= true;
	        } else if (isNewer && !isLessAccurate) {
	        	
	             result= true;
	        } else if (isNewer && !isSignificantlyLessAccurate && isFromSameProvider) {
	             result= true;
	        }
	        }
            
	    }

    	return result;
    }
    
    /** Checks whether two providers are the same */
    private boolean isSameProvider(String provider1, String provider2) {
        // Two null providers count as the same; null against a non-null name does not.
        if (provider1 == null) {
          return provider2 == null;
        }
        return provider1.equals(provider2);
    }
    
    /**
     * Inner listener that reads and writes the service's fields and uses its context, intent and
     * storage.
     */
    public class MyLocationListener implements LocationListener
    {
	@Override
	public void onLocationChanged(final Location loc)
    {
		Log.i("**************************************", "Location changed");
	
		
	    // A fix that fails the test is dropped entirely: no broadcast, no storage, no server call.
	    if(isBetterLocation(loc, previousBestLocation)) 
	    {
	    	previousBestLocation = loc;
	    	Double latitude = loc.getLatitude();
	    	Double longitude = loc.getLongitude();
	    	
	            	intent.putExtra("Latitude", loc.getLatitude());
	                intent.putExtra("Longitude", loc.getLongitude());
	                intent.putExtra("Provider", loc.getProvider());
	                
	            	String msg = new StringBuilder().append( loc.getLatitude()).append(" : ")
	        				.append( loc.getLongitude()).toString();
	            	Log.i("Location", msg);
	            	
	                
					// Trip id and state are read from app storage on every fix, so a trip that
					// starts or stops takes effect at the next fix.
					String tripId = UILApplication.getString(getApplicationContext(), "UserTripId");
					String tripState = UILApplication.getString(getApplicationContext(), "UserTripState");
					
					// Saved as "lat,lon" before the trip check, so it stays current even with no
					// trip running; ShakerService puts this value in its panic SMS.
					UILApplication.putString(getApplicationContext(), "LastKnownLocation", new StringBuilder().append( loc.getLatitude()).append(",")
	        				.append( loc.getLongitude()).toString());
					
	                
	                LocationDataService lds = new LocationDataService();
	                UserTripDataService tds = new UserTripDataService();
	                UserTrip userTrip = tds.getUserTrip(getApplicationContext(), tripId);
	                
		            // Points are recorded only for a non-blank trip id whose state equals STARTED,
		            // ignoring case; any other state gets just the broadcast.
		            if( StringUtils.isNotBlank(tripId) && StringUtils.isNotBlank(tripState) && tripState.equalsIgnoreCase("STARTED"))
		            {
		            	LocationData lastKnownLocation = lds.getLastKnownLocation(getApplicationContext(), tripId);
		            	TripService ts = new TripService();
			
						// With no stored point or no trip record, the else branch saves this fix
						// as a first point and sends distance 0.
						if( lastKnownLocation != null && userTrip != null )
						{
							Log.d("Last Known Location---->", lastKnownLocation.toString());
							
							// Distance from the last stored point of this trip to the new fix.
							Double distance = LocationDataService.getDistancelatLon( lastKnownLocation.getLatitude(), lastKnownLocation.getLongitude(), latitude, longitude, 0.0, 0.0);
							// More than 15 saves a new point and adds the distance to the trip.
							// Anything up to 15 only adds wait time to the last point and sends
							// the request with updateWaitTimeOnly set.
							if( distance > 15 )
							{   
								if( getApplicationContext() != null )
								{
									LocationData currentLocation = lds.saveUserLocation(getApplicationContext(), tripId, latitude, longitude);
									// Returns the trip with its running total, and that total is
									// what the request carries.
									userTrip = tds.updateUserTripDistance(getApplicationContext(), tripId, distance);
									
									commitOldLocationData( currentLocation, latitude, longitude, tripId,  userTrip.getDistance(), false);
								}
							} else {
								
								LocationData currentLocation = lds.updateWaitTime(getApplicationContext(),lastKnownLocation);
								commitOldLocationData( currentLocation, latitude, longitude, tripId,  userTrip.getDistance(), true);
								
							}
						} else {
							
								if( getApplicationContext() != null )
								{
								LocationData currentLocation = lds.saveUserLocation(getApplicationContext(), tripId, latitude, longitude);
								commitOldLocationData( currentLocation, latitude, longitude, tripId,  0.0, false);
							}
							
						} 	
		            	
		            }
		            
		            // Sent for every accepted fix, whether or not a trip is running.
		            sendBroadcast(intent);
		            
		            
	    }
    	
    }
	
	/**
	 * Sends the current trip's pending points along with this fix first, then each other trip's
	 * pending points as old data.
	 */
	private void commitOldLocationData(LocationData currentLocation, Double latitude,
			Double longitude, String tripId, Double distance,Boolean updateWaitTimeOnly) {
		
		LocationDataService lds = new LocationDataService();
		TripService ts = new TripService();
		
		List<LocationData> datas = lds.uncommittedLocations(getApplicationContext()); 
		
		
		
		// Group the uncommitted locations by trip id
		Map<String, List<LocationData>> lMap = new HashMap<String,List<LocationData>>();
		// Example: uncommitted [A1, B1, A2] becomes {A: [A1, A2], B: [B1]}; for a known key the
		// existing list is appended to and put back unchanged.
		if( datas != null && datas.size() > 0 )
		{
	    	
			List<LocationData> lDatas = new ArrayList<LocationData>();
			for (LocationData data : datas) 
			{
				if( ! lMap.containsKey(data.getTripId()))
	    		{
	    			 lDatas = new ArrayList<LocationData>();
	    			lDatas.add(data);
	    		} else {
	    			List<LocationData> lDataLoop= lMap.get(data.getTripId());
	    			lDataLoop.add(data);
	    			lDatas = lDataLoop;
	    		}
	    			
		    	lMap.put(data.getTripId(), lDatas);
				
			}
	    	
		}
    	
    	for (Map.Entry<String, List<LocationData>> map : lMap.entrySet()) 
    	{
    		
    		// Logs the total uncommitted count, not the size of this group.
    		Log.d("Location List Size ============= ",Integer.toString(datas.size()));
    		
    		UserTripLocationDataRequest req = new UserTripLocationDataRequest();
    		// Only the group whose key matches tripId, ignoring case, goes out here; if the
    		// current trip has no group, nothing is sent for it in this call.
    		if( tripId.equalsIgnoreCase(map.getKey())  )
	    	{
    			
	    		req.setLatitude(Double.toString(latitude));
				req.setLongitude(Double.toString(longitude));
				req.setTripId(tripId);
				req.setLocationDatas(map.getValue());
				req.setDistance(distance);
				req.setCreatedOn(currentLocation.getCreatedOn());
				req.setWaitTime(currentLocation.getWaitTime());
				req.setUpdateWaitTimeOnly(updateWaitTimeOnly);
		    	// False marks the request as live data for the running trip.
		    	req.setOldDataCommit(false);
		    	
				
				// The handler receives this group's list, so a success commits exactly the records
				// it carried.
				ts.sendLocationData(getApplicationContext(), req, responseHandler(currentLocation, latitude, longitude, map.getValue()));
	    		
    			
	    	}
    	  	
    	}
		
		UserTripDataService ulds = new UserTripDataService();
    	// Every group other than the current trip's goes out as its own request.
    	for (Map.Entry<String, List<LocationData>> map : lMap.entrySet()) 
    	{
    		
    		Log.d("Location List Size ============= ",Integer.toString(datas.size()));
    		
    		UserTripLocationDataRequest req = new UserTripLocationDataRequest();
    		if( ! tripId.equalsIgnoreCase(map.getKey())  )
	    	{
    			UserTrip savedTrip = ulds.getUserTrip(getApplicationContext(), map.getKey());
    			
	    		req.setTripId(map.getKey());
	    		req.setLocationDatas(map.getValue());
	    		// An old trip with no record here is sent with distance 0, as a first point is.
	    		req.setDistance(savedTrip != null ? savedTrip.getDistance() : 0.0);
	    			
	    		// True marks old-trip data; these requests carry no current latitude, longitude,
	    		// creation time or wait time.
	    		req.setOldDataCommit(true);
	    		ts.sendLocationData(getApplicationContext(), req, responseHandler(currentLocation, latitude, longitude, map.getValue()));
		    		
	    	} 
    	
    	}
		
		
		
	}
	
	    /**
	     * Shows the response text as a long toast, and only when an application context exists.
	     */
	    public void regiterationResult( String response )
    	{
    		if( getApplicationContext() != null )
				Toast.makeText(getApplicationContext(), response, Toast.LENGTH_LONG).show();
    	}
	
	/**
	 * Only a successful response marks its own request's locations committed. A failure leaves
	 * them pending, so the next fix sends them again.
	 */
	private AsyncHttpResponseHandler responseHandler( final LocationData locationData,final double lat ,final double lon, final List<LocationData> sent )
    {
    	// onFinish only logs, and onFailure does nothing.
    	return new JsonHttpResponseHandler() 
			{
				@Override
				public void onSuccess(JSONObject response)
				{
					LocationDataService lds = new LocationDataService();
					for (LocationData data : sent)
						lds.updateLocationData(getApplicationContext(), data);
			   }
				
				@Override
				public void onFinish() {
					Log.d("Respose", "Done Now");
				}
			   
			    @Override
				public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
						Throwable error) {
				}
			};
    }

    
	/**
	 * Builds a notification whose tap opens the system location settings; from Jelly Bean on it
	 * adds big text and a Yes action that opens the same settings.
	 */
	@Override
	public void onProviderDisabled(String provider)
    {
		
        Context context = getApplicationContext();
        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        PendingIntent pIntent = PendingIntent.getActivity(context, 0, intent, 0);

        // Build notification
        notificationManager = (NotificationManager) context
    		        .getSystemService(Context.NOTIFICATION_SERVICE);
       if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			//Notification building
        	Notification noti = new NotificationCompat.Builder( context)
			        .setContentTitle("Tracking is OFF")
			        .setStyle(new NotificationCompat.BigTextStyle()
		        	.bigText("Enable either GPS or any other location service to find current location.  Click YES to go to location services settings to let you do so."))
			        .setContentText("GPS is OFF")
			        .setSmallIcon(R.drawable.ic_launcher)
			        .setContentIntent(pIntent)
			        .addAction(R.drawable.tick_small, "Yes", pIntent)
			        .setVibrate( new long[]{ 1000, 1000, 1000, 1000, 1000  } )
			        .build();
        	// Uses a fixed id, so repeated disables replace a single notification, and
        	// onProviderEnabled cancels it by the same id.
        	notificationManager.notify(NOTIFICATION, noti);
		  } else {
			  NotificationCompat.Builder noti = new NotificationCompat.Builder(
					  context);
			  noti.setContentTitle("Tracking is OFF");
			  noti.setContentText("GPS is OFF. Please put it on.");
			  noti.setSmallIcon(R.drawable.ic_launcher);
			  noti.setContentIntent(pIntent);

			  notificationManager.notify(NOTIFICATION, noti.build());
		  }
		
    }

    @Override
    public void onProviderEnabled(String provider) {
    	
    	// notificationManager is set only in onProviderDisabled, so it stays null until the
    	// provider has been disabled at least once.
    	if( notificationManager != null )
    		notificationManager.cancel(NOTIFICATION);
    	
    	if( UILApplication.getAppContext() != null )
			Toast.makeText(UILApplication.getAppContext(), "GPS Enabled", Toast.LENGTH_SHORT).show();
    	
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }
    
    }

    @Override
    public void onDestroy()
    {
            super.onDestroy();
            Log.v("STOP_SERVICE", "DONE");
            // Removes the listener's request so no more fixes arrive after the service stops.
            locationManager.removeUpdates(listener);
    }

}
