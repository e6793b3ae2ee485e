/*
 * Shows a friend's ongoing trip: driver and vehicle details plus location markers on a map, behind
 * a loading dialog. onCreateView shows the dialog. onViewCreated checks Play services, builds a
 * location client, reads the "tripId" argument and asks the map fragment for its map. Only once
 * onMapReady fires is the ongoing-trip request sent, and its handler fills the text views, the
 * trip type icon and the markers, then closes the dialog on finish or failure. The Google API
 * client connects in onStart and disconnects in onStop, and the refresh menu item restarts the
 * screen with the same tripId.
 */
package com.bradatro.license.trips.fragments;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.bradatro.license.R;
import com.bradatro.license.activity.FriendLocationActivity;
import com.bradatro.license.activity.UILApplication;
import com.bradatro.license.util.StringUtils;
import com.bradatro.license.util.Utility;
import com.bradatro.license.web.api.json.OngoingTripResponse;
import com.bradatro.license.web.api.json.ResponseJSON;
import com.bradatro.license.web.api.json.TripType;
import com.bradatro.license.web.api.services.TripService;
import com.bradatro.license.web.api.support.ResponseProcessor;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

public class FriendLocationFragment extends Fragment implements
        OnMapReadyCallback,
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener {

    List<Marker> markerList = new ArrayList<Marker>();
    private GoogleApiClient mGoogleApiClient;
    /**
     * Request code passed to the Play services error dialog in checkPlayServices.
     */
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 1000;

    private static final String TAG = FriendLocationFragment.class.getSimpleName();

    private SupportMapFragment mapfragment;

    /**
     * Read and written only through its getter and setter; the trip handler puts the dump into a
     * local variable of the same name, not this field.
     */
    private String locationDump;


    /**
     * Kept so that onDestroyView and both trip handler callbacks can dismiss the same loading
     * dialog.
     */
    private AlertDialog alertDialog = null;


    /**
     * Set from the "tripId" argument and passed to both the trip request and the refresh intent;
     * it stays null when the fragment has no arguments.
     */
    private String tripId;

    public static FriendLocationFragment newInstance(Bundle args) {
        FriendLocationFragment fragment = new FriendLocationFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_friend_trip_detail, container, false);
        setHasOptionsMenu(true);
        // Shown before the view exists. It is dismissed by the trip request's onFinish or
        // onFailure, or with the view, and it is cancelable so the user can leave before then.
        showLoadingAlert();
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // When Play services are unavailable, no client is built and mGoogleApiClient stays null,
        // which onStart and onStop both check for.
        if (checkPlayServices()) {
            // Building the GoogleApi client
            buildGoogleApiClient();
        }

        Bundle args = getArguments();
        if(args != null) {
            tripId = getArguments().getString("tripId");
        }
        // getMapAsync calls onMapReady once the map exists, and the trip request starts only from
        // there, so markers are only added after the map is ready.
        mapfragment = (SupportMapFragment) getFragmentManager().findFragmentById(R.id.map);
        mapfragment.getMapAsync(this);

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The dialog goes with the view, so it does not leak its window.
        if(alertDialog != null) {
            alertDialog.dismiss();
        }
    }

    /**
     * Built on the attached activity. Because it is cancelable, the back key can close it before
     * the request ends.
     */
    private void showLoadingAlert() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(getActivity().getLayoutInflater().inflate(R.layout.dialog_loading, null));
        builder.setCancelable(true);
        alertDialog = builder.create();
        alertDialog.show();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.cancel:
                getActivity().finish();
                return true;
            // Starts a new FriendLocationActivity with the same tripId and finishes this one, so
            // the new screen repeats the whole load, dialog and trip request included.
            case R.id.refresh_map:
                Intent intent = new Intent(getActivity(), FriendLocationActivity.class);
                intent.putExtra("tripId" , tripId);
                startActivity(intent);
                getActivity().finish();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }


    @Override
    public void onStart() {
        super.onStart();
        // onViewCreated runs before onStart, so the client already exists here unless Play
        // services were unavailable.
        if (mGoogleApiClient != null) {
            mGoogleApiClient.connect();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Rechecks on every resume so that the error dialog, or the exit on an unsupported device,
        // happens again; the returned boolean is not kept.
        checkPlayServices();
    }

    @Override
    public void onStop() {
        super.onStop();
        if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
            mGoogleApiClient.disconnect();
        }
    }

    @Override
    public void onMapReady(final GoogleMap map) {

        TripService ts = new TripService();
        // Sends tripId with true as the third argument; the reply goes to
        // ongoingTripResponseHandler.
        ts.onGoingTrip(getActivity(), tripId, true,ongoingTripResponseHandler());

    }
    private AsyncHttpResponseHandler ongoingTripResponseHandler(){
        return new JsonHttpResponseHandler(){
            @Override
            public void onSuccess(final JSONObject response) {

                ResponseJSON<OngoingTripResponse> responseJSON = ResponseProcessor.parseJSONResponseObject(response);

                // Only a response code of "1", compared ignoring case, fills the screen; any other
                // code leaves the views unchanged, and onFinish still closes the dialog.
                if(responseJSON.getResponseCode().equalsIgnoreCase("1")) {
                    if( responseJSON.getResponseObj() != null && getActivity() != null) {
                        OngoingTripResponse resp = responseJSON.getResponseObj();
                        TextView driver_name = (TextView) getActivity().findViewById(R.id.driver_name);
                        TextView driver_phone = (TextView) getActivity().findViewById(R.id.driver_phone);
                        driver_phone.setText(resp.getDriverPhone());

                        TextView friend_name = (TextView) getActivity().findViewById(R.id.vehicle_number);

                        // Personal trips put the passenger name into vehicle_number and add a
                        // right-aligned 60 by 60 pixel trip type icon to tripTypeSec. The section
                        // is cleared first so repeated responses do not stack icons. Other trips
                        // show the registration number and the driver name instead, and the driver
                        // phone is set in both cases.
                        if ( TripType.isPersonalTrip(resp.getTripType()) ) {

                            friend_name.setText(resp.getPassengerName());
                            //Set the tripType icon

                            LinearLayout ll = (LinearLayout) getActivity().findViewById(R.id.tripTypeSec);
                            ll.removeAllViews();
                            LinearLayout.LayoutParams param;

                            param = new TableRow.LayoutParams(60, 60);

                            param.gravity = Gravity.RIGHT;

                            ImageView im = new ImageView(getActivity());
                            im.setLayoutParams(param);
                            im.setBackgroundResource(TripType.getImage(resp.getTripType()));
                            ll.addView(im);


                        }else{
                            friend_name.setText(resp.getRegistrationNumber());
                            driver_name.setText(resp.getDriverName());
                        }

                        // This local shadows the locationDump field. The camera centres on the
                        // first mark at zoom 12; when getMapMarks returns an empty list, the
                        // camera does not move and no markers are added.
                        String locationDump = resp.getLocationDump();
                        if(StringUtils.isNotBlank(locationDump)) {
                            //Add the Location to the Map
                            List<MarkerOptions> marks = Utility.getMapMarks(locationDump, 100);
                            if (marks.size() > 0) {
                                //Set the center of the map to the first point
                                LatLng latLng = marks.get(0).getPosition();
                                CameraPosition cameraPosition = new CameraPosition.Builder().target(latLng).zoom(12).build();
                                mapfragment.getMap().animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
                            }
                            for (MarkerOptions mark : marks) {
                                mapfragment.getMap().addMarker(mark);
                            }
                        }
                    }
                }
            }
            // loopj calls onFinish after onSuccess or onFailure, so the dialog closes on both
            // paths; dismissing it again after onFailure has done so has no effect.
            @Override
            public void onFinish() {
                Log.d("Respose", "Done Now");
                if(alertDialog != null) {
                    alertDialog.dismiss();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // The failure message is shown as a long toast through regiterationResult, which
                // uses the application context.
                regiterationResult(UILApplication.getAppContext().getString(R.string.request_fail_message));
                if(alertDialog != null) {
                    alertDialog.dismiss();
                }
            }

        };
    }

    public void regiterationResult(String response){
        if(UILApplication.getAppContext() != null ) {
            Toast.makeText(UILApplication.getAppContext(), response, Toast.LENGTH_LONG).show();
        }
    }


    /**
     * Only builds the client with location services and this fragment as both callback targets;
     * connecting is left to onStart.
     */
    protected synchronized void buildGoogleApiClient() {
        mGoogleApiClient = new GoogleApiClient.Builder(getActivity())
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API).build();
    }

    /**
     * Returns true only for ConnectionResult.SUCCESS. A user-recoverable error shows the Play
     * services dialog with request code 1000; any other error shows a toast and finishes the
     * activity. Both of these cases return false.
     */
    private boolean checkPlayServices() {
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(getActivity());
        if (resultCode != ConnectionResult.SUCCESS) {
            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
                GooglePlayServicesUtil.getErrorDialog(resultCode, getActivity(),
                        PLAY_SERVICES_RESOLUTION_REQUEST).show();
            } else {
                Toast.makeText(UILApplication.getAppContext(),
                        "This device is not supported.", Toast.LENGTH_LONG)
                        .show();
                getActivity().finish();
            }
            return false;
        }
        return true;
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
        // A failed connection is only logged; the map and the trip request do not go through this
        // client.
        Log.i(TAG, "Connection failed: ConnectionResult.getErrorCode() = " + result.getErrorCode());
    }

    @Override
    public void onConnected(Bundle connectionHint) {
    }

    @Override
    public void onConnectionSuspended(int cause) {
        // The connection to Google Play services was lost for some reason. We call connect() to
        // attempt to re-establish the connection.
        mGoogleApiClient.connect();
    }

    public String getLocationDump() {
        return locationDump;
    }

    public void setLocationDump(String locationDump) {
        this.locationDump = locationDump;
    }
}
