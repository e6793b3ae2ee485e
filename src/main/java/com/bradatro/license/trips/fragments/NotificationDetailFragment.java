/*
 * Shows the detail of one notification's trip. onViewCreated reads the "groupId" and
 * "notificationId" arguments and asks TripService for the detail, and the JsonHttpResponseHandler
 * built by responseHandler fills the screen from the reply. A loading dialog is created in
 * onCreateView and kept in alertDialog; onFinish, onFailure, onPause and the no-access dialog
 * dismiss it. A successful reply with a trip fills either the driver section or the personal-trip
 * section, the distance, the notification grid and the map button, and stores the trip UID that
 * the share menu item needs. Pull-to-refresh is wired only when the reply lists notifications, and
 * it repeats the same request with a fresh handler, so each reply rebuilds the screen.
 */
package com.bradatro.license.trips.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bradatro.license.R;
import com.bradatro.license.activity.DashboardActivity;
import com.bradatro.license.activity.DriverProfileDetailActivity;
import com.bradatro.license.activity.FriendLocationActivity;
import com.bradatro.license.activity.UILApplication;
import com.bradatro.license.cards.adapters.NotificationDetailListAdapter;
import com.bradatro.license.util.ImageLoader;
import com.bradatro.license.util.StringUtils;
import com.bradatro.license.util.Utility;
import com.bradatro.license.web.api.json.NotificationResponse;
import com.bradatro.license.web.api.json.ResponseJSON;
import com.bradatro.license.web.api.json.TripType;
import com.bradatro.license.web.api.json.UserNotificationDTO;
import com.bradatro.license.web.api.json.UserTripDTO;
import com.bradatro.license.web.api.services.TripService;
import com.bradatro.license.web.api.support.ResponseProcessor;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.selretro.library.views.StaggeredGridView;

import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

public class NotificationDetailFragment extends Fragment{
	private String groupId;
	private String notificationId;
	/**
	 * Loading dialog from showLoadingAlert; it stays null until onCreateView runs, and every
	 * dismiss call checks for null.
	 */
	AlertDialog alertDialog;
	/**
	 * The trip UID of this screen's notification; the share menu reads it. It is set only when a
	 * response carries a trip.
	 */
	public String currentTripUID = "";
	private String[] urls = new String[] { "http://www.tripphotos.example/products/1.jpg",
            "http://www.tripphotos.example/products/2.jpg",
            "http://www.tripphotos.example/products/3.jpg",
            "http://www.tripphotos.example/products/4.jpg",
            "http://www.tripphotos.example/products/5.jpg",
            "http://www.tripphotos.example/products/6.jpg",
            "http://www.tripphotos.example/products/7.jpg",
            "http://www.tripphotos.example/products/8.jpg",
            "http://www.tripphotos.example/products/9.jpg",
            "http://www.tripphotos.example/products/10.jpg",
            "http://www.tripphotos.example/products/11.jpg",
            "http://www.tripphotos.example/products/12.jpg"};
    /**
     * onViewCreated reads the arguments without a null check, so the bundle is required and should
     * carry the "groupId" and "notificationId" strings.
     */
    public static NotificationDetailFragment newInstance(Bundle args){
    	NotificationDetailFragment fragment = new NotificationDetailFragment();
    	fragment.setArguments(args);
    	return fragment;
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
 
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_trip_complete_detail, container, false);
        // The dialog is shown before the view is attached, so it covers the wait for the request
        // sent from onViewCreated.
        showLoadingAlert();
        return rootView;
    }
    
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
    	super.onViewCreated(view, savedInstanceState);
    	TripService ts = new TripService();
    	Bundle args = this.getArguments();
    	final String groupId = args.getString("groupId");
    	final String notificationId = args.getString("notificationId");
    	// kept for the pull-to-refresh request
    	this.notificationId = notificationId;
    	// The handler gets groupId so that a refresh from inside it can repeat the same request;
    	// the service gets the application context.
    	ts.getNotificationDetail(this.getActivity().getApplicationContext(), notificationId, groupId, responseHandler(groupId));
    }
    /**
     * Builds a new handler for each request. fgroupId is captured for the refresh listener, while
     * notificationId there is read from the field set in onViewCreated.
     */
    private AsyncHttpResponseHandler responseHandler(final String fgroupId){
    	AsyncHttpResponseHandler handler = new JsonHttpResponseHandler(){
			@Override
			public void onSuccess(JSONObject response) {
				ResponseJSON<NotificationResponse> responseJSON = ResponseProcessor.parseJSONResponseObject(response);
				// Replies that arrive after the fragment has left its activity are dropped, since
				// every view lookup below goes through getActivity().
				if(getActivity() != null){
						// A missing parse result, or any response code other than "1", shows the
						// non-cancelable no-access dialog instead of the detail.
						if(responseJSON == null || !responseJSON.getResponseCode().equalsIgnoreCase("1")){
						showNoAccessAlert();
					}else{
						NotificationResponse resp = responseJSON.getResponseObj();
						UserTripDTO dto = resp.getUserTripDTO();
				        // Without a trip in the reply nothing on screen changes, and
				        // currentTripUID keeps its previous value (empty at first), which blocks
				        // sharing.
				        if(dto != null){
				        	currentTripUID = dto.getTripUID();
				        	ImageView driverImage = (ImageView)getActivity().findViewById(R.id.imageView1);
			        		// Non-personal trips show the driver section and load the driver image
			        		// when a URL is given; personal trips use the trip-type drawable as
			        		// the image background instead.
			        		if(!TripType.isPersonalTrip(dto.getTripType())){
			        			addDriverProfileSection(dto, dto.getDriverId(), dto.getTripId());
			        			if(StringUtils.isNotBlank(dto.getImageURL())){
			        				ImageLoader loader = new ImageLoader(getActivity());
			        				loader.DisplayImage(dto.getImageURL(), driverImage);
			        			}
			        		}else{
			        			driverImage.setBackgroundResource(TripType.getImage(dto.getTripType()));
			        			addPersonalTripSection(dto);
			        		}
				        	TextView distance = (TextView)getActivity().findViewById(R.id.distance);
				        	// Distances of 1000 or more are shown in kilometres and smaller ones
				        	// in metres, both with two decimals in the default locale. For
				        	// example, 1500.0 gives "1.50KM" and 512.3 gives "512.30m". A null
				        	// distance leaves the text as it was.
				        	if(dto.getDistanceCovered() != null && dto.getDistanceCovered() >= 1000){
				        		distance.setText(String.format("%.2f",dto.getDistanceCovered()/1000) + "KM" );
				        	}else if(dto.getDistanceCovered() != null && dto.getDistanceCovered() < 1000){
				        		distance.setText(String.format("%.2f",dto.getDistanceCovered()) + "m" );
				        	}
				        	List<UserNotificationDTO> notifications = resp.getUserNotifications();
				        	// An empty or missing list leaves both the grid and pull-to-refresh
				        	// unset.
				        	if(notifications != null && notifications.size() > 0){
				        		NotificationDetailListAdapter notificationListAdapter = new NotificationDetailListAdapter(getActivity().getApplicationContext(), R.id.imageView1, notifications);
					        	notificationListAdapter.notifyDataSetChanged();
					        	StaggeredGridView gridView = (StaggeredGridView)getActivity().findViewById(R.id.notification_list);
					        	// The same pixel size serves as the gap between grid items and as
					        	// the left and right padding.
					        	int margin = getResources().getDimensionPixelSize(R.dimen.list_marging);

					            gridView.setItemMargin(margin); // set the GridView margin

					            gridView.setPadding(margin, 0, margin, 0); // have the margin on the sides as well 
					        	
					        	gridView.setAdapter(notificationListAdapter);
			        	
			        	final SwipeRefreshLayout mSwipeRefreshLayout =
								(SwipeRefreshLayout)getActivity().findViewById(R.id.activity_main_swipe_refresh_layout);
					        	// Each refresh sends a new request with a new handler from
					        	// responseHandler. The request is asynchronous, so the toast and
					        	// setRefreshing(false) run as soon as it is sent; the reply later
					        	// rebuilds the screen and sets this listener again.
					        	mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
									@Override
									public void onRefresh() {
										// This method performs the actual data-refresh operation.
										// The method calls setRefreshing(false) when it's finished.
										TripService ts = new TripService();
										ts.getNotificationDetail(getActivity().getApplicationContext(), notificationId, fgroupId, responseHandler(fgroupId));
										if(getActivity() != null){
											Toast.makeText(getActivity(), "Refreshed", Toast.LENGTH_SHORT).show();
										}
										mSwipeRefreshLayout.setRefreshing(false);
								}
					        	});
		        	
				        	}
				        	
				        	// Copied to a final local so the click listener can hand it to
				        	// FriendLocationActivity as the "tripId" extra.
				        	final String ftripId = dto.getTripId();
							ImageView locationOnMap = (ImageView)getActivity().findViewById(R.id.friend_location_map);
							locationOnMap.setOnClickListener(new View.OnClickListener(){

								@Override
								public void onClick(View v) {
									Intent intent = new Intent(getActivity(), FriendLocationActivity.class);
									intent.putExtra("tripId", ftripId);
									getActivity().startActivity(intent);
								}
								
							});
				        }
					}
				}
			}
			@Override
			public void onFinish(){
				Log.d("Respose", "Done Now");
				if(alertDialog != null){
					alertDialog.dismiss();
				}
			}
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				regiterationResult(UILApplication.getAppContext().getString(R.string.request_fail_message));
				if(alertDialog != null){
					alertDialog.dismiss();
				}
			}

    	};
    	return handler;
    }
    
    /**
     * Home goes back, cancel finishes the activity, and the share item sends a plain-text
     * ACTION_SEND. The share case and unknown items return the result of the base class.
     */
    @Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		boolean result = true;
		switch (item.getItemId()) {
		case android.R.id.home:
			getActivity().onBackPressed();
			break;
		case R.id.cancel:
			getActivity().finish();
			break;
		case R.id.share_trip_using_url:
			// Sharing needs a trip UID taken from a reply. The sender is the stored first name, or
			// the stored mobile number when that is blank, and the trip UID is appended to the
			// message text.
			if(StringUtils.isNotBlank(currentTripUID)){
				String from = UILApplication.getString(getActivity(), "UserFirtName");
				if(StringUtils.isBlank(from)){
					from = UILApplication.getString(getActivity(), "MobileNumber");
				}
				Intent sendIntent = new Intent();
				sendIntent.setAction(Intent.ACTION_SEND);
				sendIntent.putExtra(Intent.EXTRA_TEXT, from+" shared a trip with you. Click to view trip details http://short.link.example/?q="+currentTripUID);
				sendIntent.setType("text/plain");
				startActivity(sendIntent);
			}else{
				Toast.makeText(getActivity(), "You can not share friends trip", Toast.LENGTH_LONG).show();
			}
			result = super.onOptionsItemSelected(item);
			break;
		default:
			result = super.onOptionsItemSelected(item);
		}
		return result;
	}

    @Override
    public void onPause() {
        super.onPause();
        // Dismisses the loading dialog so it is not left showing while the fragment is paused.
        if (alertDialog != null) alertDialog.dismiss();
    }
    
    /**
     * Replaces the contents of the driver_profile_section layout with two plain TextViews: the
     * trip title and its start time formatted by Utility.formatDateTime.
     */
    private void addPersonalTripSection(UserTripDTO dto){
		LinearLayout llDriver = (LinearLayout)getActivity().findViewById(R.id.driver_profile_section);
		llDriver.removeAllViews();
		TextView sectionName = new TextView(getActivity());
		sectionName.setText(dto.getTitle());
		llDriver.addView(sectionName);
		TextView startTime = new TextView(getActivity());
		startTime.setText(Utility.formatDateTime(dto.getStartTime()));
		llDriver.addView(startTime);
	}
    
    /**
     * Replaces the driver_profile_section contents with the driver name, the contact number (or
     * the not_provided string when it is blank) and the vehicle number. It then makes both that
     * layout and the image container open DriverProfileDetailActivity for this driver and trip,
     * with newTripFlag set to false.
     */
    private void addDriverProfileSection(UserTripDTO dto, final String driverId, final String tripId){
    	if(getActivity() != null){
		LinearLayout llDriver = (LinearLayout)getActivity().findViewById(R.id.driver_profile_section);
		llDriver.removeAllViews();
		if(llDriver != null){
			TextView driverName = new TextView(getActivity());
			driverName.setText(dto.getDriverName());
			llDriver.addView(driverName);
			TextView driverPhone = new TextView(getActivity());
			if(StringUtils.isNotBlank(dto.getContactNumber())){
				driverPhone.setText(dto.getContactNumber());
			}else{
				driverPhone.setText(getString(R.string.not_provided));
			}
			llDriver.addView(driverPhone);
			TextView startTime = new TextView(getActivity());
			startTime.setText("Vehicle No: " + dto.getVehicleNumber());
			llDriver.addView(startTime);
			// Same view as llDriver, looked up again by the same id.
			LinearLayout vehicle_detail_layout = (LinearLayout)getActivity().findViewById(R.id.driver_profile_section);
			vehicle_detail_layout.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					// show driver profile screen
					Bundle bundle = new Bundle();
					bundle.putString("driverId", driverId);
					bundle.putString("tripId", tripId);
					bundle.putBoolean("newTripFlag", false);
			    	Intent intent = new Intent(getActivity(), DriverProfileDetailActivity.class);
			    	intent.putExtras(bundle);
					getActivity().startActivity(intent);
				}

			});
			LinearLayout driver_image_layout = (LinearLayout)getActivity().findViewById(R.id.image_container);
			driver_image_layout.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					// show driver profile screen
					Bundle bundle = new Bundle();
					bundle.putString("driverId", driverId);
					bundle.putString("tripId", tripId);
					bundle.putBoolean("newTripFlag", false);
			    	Intent intent = new Intent(getActivity(), DriverProfileDetailActivity.class);
			    	intent.putExtras(bundle);
					getActivity().startActivity(intent);
				}

			});

		}
    	}
	}
    
    /**
     * Builds a cancelable dialog from the dialog_loading layout and keeps it in alertDialog so
     * later callbacks can dismiss it.
     */
    private void showLoadingAlert(){
    	AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		LayoutInflater inflater = getActivity().getLayoutInflater();
		builder.setView(inflater.inflate(R.layout.dialog_loading, null));
		builder.setCancelable(true);
		alertDialog = builder.create();
		alertDialog.show();
    }
    
    /**
     * Replaces the loading dialog with a dialog the user cannot cancel; its only button opens
     * DashboardActivity as a new task and clears the old task.
     */
    private void showNoAccessAlert(){
    	if (alertDialog != null) alertDialog.dismiss();
    	AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		LayoutInflater inflater = getActivity().getLayoutInflater();
		builder.setTitle("No Permission");
		builder.setMessage("It looks like you have no permission to view this trip. Please go back to dashboard.");
		builder.setCancelable(false);
		
    	builder.setNegativeButton(R.string.go_back,new DialogInterface.OnClickListener() {
    		public void onClick(DialogInterface dialog, int id) {
    			Intent intent = new Intent(getActivity(), DashboardActivity.class);
    			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
    			startActivity(intent);
    		}
		});
		// This dialog is kept only in a local, so onPause and onFinish never dismiss it.
		AlertDialog alert = builder.create();
		alert.show();
    }
    
    /**
     * Shows the message as a long toast through the application context, so it works after the
     * fragment has left its activity; nothing is shown when that context is null.
     */
    public void regiterationResult(String response){
    	if(UILApplication.getAppContext() != null){
			Toast.makeText(UILApplication.getAppContext(), response, Toast.LENGTH_LONG).show();
		}
	}
}
