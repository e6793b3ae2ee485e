/*
 * Finishes the user's current trip on the server, then uploads stored location points that were
 * not yet committed. onViewCreated shows a loading dialog, sends the finish request with the
 * stored trip id and type, and wires the buttons that close the screen or start a new trip. When
 * the finish reply has code "1", its handler clears the stored trip keys, dismisses the dialog and
 * calls commitOldLocationData. That method sends one location request per trip id, and each
 * request's handler marks its own points as committed only on success.
 */
package com.bradatro.license.trips.fragments;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bradatro.license.R;
import com.bradatro.license.activity.SelectTripTypeActivity;
import com.bradatro.license.activity.UILApplication;
import com.bradatro.license.data.model.LocationData;
import com.bradatro.license.data.model.UserTrip;
import com.bradatro.license.system.services.LocationDataService;
import com.bradatro.license.system.services.UserTripDataService;
import com.bradatro.license.util.StringUtils;
import com.bradatro.license.web.api.json.FinishTripRequest;
import com.bradatro.license.web.api.json.FinishTripResponse;
import com.bradatro.license.web.api.json.ResponseJSON;
import com.bradatro.license.web.api.json.UserTripLocationDataRequest;
import com.bradatro.license.web.api.services.TripService;
import com.bradatro.license.web.api.support.ResponseProcessor;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONObject;

public class PersonalTripFeedbackFragment extends Fragment{
	
	/**
	 * Loading dialog from showLoadingAlert; only a finish reply with code "1" dismisses it.
	 */
	AlertDialog alertDialog;
	
    public static PersonalTripFeedbackFragment newInstance(Bundle args){
    	PersonalTripFeedbackFragment fragment = new PersonalTripFeedbackFragment();
    	fragment.setArguments(args);
    	return fragment;
    }
 
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
    	View rootView = inflater.inflate(R.layout.fragment_person_trip_feedback, container, false);
        return rootView;
    }
    
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
    	super.onViewCreated(view, savedInstanceState);
    	showLoadingAlert();
    	Bundle args = this.getArguments();
    	// The trip id from stored preferences wins. The "tripId" argument is used only when none
    	// is stored, and a null id is still sent.
    	String tripId = UILApplication.getString(this.getActivity(), "UserTripId");
    	String tripTypeStr = UILApplication.getString(this.getActivity(), "UserTripType");
    	if(tripId == null && args != null){
    		tripId = args.getString("tripId");
    	}
    	FinishTripRequest params = new FinishTripRequest();
		params.setTripId(tripId);
		if(StringUtils.isNotBlank(tripTypeStr)){
			// A stored trip type must be a decimal integer; anything else but a blank value
			// throws NumberFormatException here.
			params.setTripType(Integer.valueOf(tripTypeStr));
		}
		TripService service = new TripService();
		service.finishTrip(this.getActivity(), params, finishTripResponseHandler());
		
    	// Finishing the activity closes this screen; the other two controls both open
    	// SelectTripTypeActivity as a new task and clear the old task.
    	ImageView yes_button = (ImageView)getActivity().findViewById(R.id.yes_button);
		yes_button.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				getActivity().finish();
			}
			
		});
		ImageView open_dashboard = (ImageView)getActivity().findViewById(R.id.start_new_button);
		open_dashboard.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), SelectTripTypeActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				getActivity().startActivity(intent);
			}
			
		});
		LinearLayout not_reached_ll = (LinearLayout) getActivity().findViewById(R.id.not_reached_ll);
		not_reached_ll.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), SelectTripTypeActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				getActivity().startActivity(intent);
			}
			
		});

    }
    
    private AsyncHttpResponseHandler finishTripResponseHandler(){
    	AsyncHttpResponseHandler handler = new JsonHttpResponseHandler(){
			@Override
			public void onSuccess(JSONObject response) {
				ResponseJSON<FinishTripResponse> responseJSON = ResponseProcessor.parseJSONResponseObject(response);
				// On any other code the stored trip keys stay, and the cancelable loading dialog
				// stays up.
				if(responseJSON.getResponseCode().equalsIgnoreCase("1")){
					UILApplication.removeKey(getActivity(), "UserTripId");
					UILApplication.removeKey(getActivity(), "UserTripState");
					UILApplication.removeKey(getActivity(), "UserTripType");
					UILApplication.removeKey(getActivity(), "LastKnownLocation");
					if(alertDialog != null){
						alertDialog.dismiss();
					}
					// Runs after the stored trip keys are removed, so old points are uploaded only
					// once the finish is accepted.
					commitOldLocationData();
				}
			}
			

    	};
    	return handler;
    }
    
    private void showLoadingAlert(){
    	AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		LayoutInflater inflater = getActivity().getLayoutInflater();
		builder.setView(inflater.inflate(R.layout.dialog_loading, null));
		builder.setCancelable(true);
		alertDialog = builder.create();
		alertDialog.show();
    }
    
    private void commitOldLocationData(){
    	
    	
    	LocationDataService lds = new LocationDataService();
    	TripService ts = new TripService();
		// The finish reply may come after the user has left this screen, so the stored points and
		// their upload go through the application context.
		List<LocationData> datas = lds.uncommittedLocations(UILApplication.getAppContext());
		
		// Groups points by trip id while keeping their order. For example, points A1, B1, A2 give
		// {A: [A1, A2], B: [B1]}, so two requests are sent. A null or empty list leaves the map
		// empty and sends nothing.
		Map<String, List<LocationData>> lMap = new HashMap<String, List<LocationData>>();
		if(datas != null){
			if(datas.size() > 0){
				List<LocationData> lDatas = new ArrayList<LocationData>();
				for(LocationData data: datas){
					if(!lMap.containsKey(data.getTripId())){
						lDatas = new ArrayList<LocationData>();
						lDatas.add(data);
					}else{
						// The list in the map is changed in place, so the put below stores the
						// same list again.
						lDatas = lMap.get(data.getTripId());
						lDatas.add(data);
					}
					lMap.put(data.getTripId(), lDatas);
				}
			}
		}
		
		UserTripDataService ulds = new UserTripDataService();
		
		for(Map.Entry<String, List<LocationData>> map: lMap.entrySet()){
			Log.d("Location List Size ============= ", datas.size()+"");
			UserTripLocationDataRequest req = new UserTripLocationDataRequest();
			UserTrip savedTrip = ulds.getUserTrip(UILApplication.getAppContext(), map.getKey());
			req.setTripId(map.getKey());
			req.setLocationDatas(map.getValue());
			// The distance comes from the locally saved trip with the same id, 0 without one. The
			// flag marks the request as a late upload of old data.
			req.setDistance(savedTrip != null ? savedTrip.getDistance() : 0.0);
			req.setOldDataCommit(true);
			// Each request gets its own handler holding exactly the points it sent.
			ts.sendLocationData(UILApplication.getAppContext(), req, commitOldDataResponseHandler(map.getValue()));
		}
    }
    
    /**
     * Builds the handler for one trip's upload; sent is that trip's list of points.
     */
    private AsyncHttpResponseHandler commitOldDataResponseHandler(final List<LocationData> sent){
    	AsyncHttpResponseHandler handler = new JsonHttpResponseHandler(){
			@Override
			public void onSuccess(JSONObject response) {
				LocationDataService lds = new LocationDataService();
				// Runs once for each trip whose upload succeeds and commits that trip's points;
				// failures change nothing locally.
				for(LocationData data: sent)
					lds.updateLocationData(UILApplication.getAppContext(), data);
			}
			@Override
			public void onFinish(){
				Log.d("Respose", "Done Now");
			}
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error){
			}

    	};
    	return handler;
    }	
}
