/*
 * Handles location broadcasts. It takes the Location stored under KEY_LOCATION_CHANGED and the
 * trip ID under the "tripId" extra of the same intent, converts the coordinates to strings and
 * passes them to TripService.senduserLocation. The handler built by responseHandler then either
 * shows a toast or stores the point through LocationDataService. Broadcasts that carry no location
 * are ignored.
 */
package com.bradatro.license.system.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.bradatro.license.web.api.services.TripService;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONObject;

public class LocationReceiver extends BroadcastReceiver
{
    @Override
    public void onReceive(final Context context, final Intent intent) {

        Bundle args = intent.getExtras();
        Location loc = (Location) intent.getExtras().get(LocationManager.KEY_LOCATION_CHANGED);

        if(loc != null) {
            // Double.toString keeps enough digits for Double.valueOf in onFailure to recover the
            // same double, so a stored pending point matches the fix exactly.
            final String latitude = Double.toString(loc.getLatitude());
            final String longitude = Double.toString(loc.getLongitude());
            // getString yields null when the sender put no "tripId" extra; that value is passed on
            // unchanged.
            String tripId = args.getString("tripId");

            if (latitude != null || longitude != null) {
                //update the user location
                TripService ts = new TripService(context);
                ts.senduserLocation(context,tripId,latitude, longitude, responseHandler(context,tripId,latitude,longitude));
            }
        }
    }


    /**
     * On success it shows a toast with the sent coordinates. A failure keeps the fix as a pending
     * point of the trip, which the next upload of pending points sends. onFinish logs in both cases.
     */
    private AsyncHttpResponseHandler responseHandler(final Context context,final String tripId,final String lat,final String lon) {
        // Each request gets its own handler that captures its own context, trip ID and coordinate
        // strings, so a failure stores the coordinates of that request.
        return new JsonHttpResponseHandler() {

            @Override
            public void onSuccess(JSONObject response) {
                regiterationResult(context,"Location Update with : " + lat + ","+ lon);
            }
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable e) {
                new LocationDataService().saveUserLocation(context, tripId, Double.valueOf(lat), Double.valueOf(lon));
            }

            @Override
            public void onFinish() {
                Log.d("Respose", "Done Now");
            }
        };
    }


    /**
     * Shows the given text as a long-duration toast on the given context.
     */
    public void  regiterationResult(Context context , String response)
    {
        Toast.makeText(context, response, Toast.LENGTH_LONG).show();
    }

}
