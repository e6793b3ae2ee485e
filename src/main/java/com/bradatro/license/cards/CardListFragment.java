/*
 * Shows a grid of server notifications fetched page by page, plus a top card that either starts a
 * new trip or opens the active one, chosen from the trip id and state saved in app preferences.
 * onViewCreated builds that card, shows a loading dialog and asks for the first page. The handler
 * from responseHandler appends each page to the shared notifications list, adds a load-more or
 * no-more marker row, rebuilds the grid and then uploads uncommitted location points grouped by
 * trip. Tapping the load-more row requests the next page with the same handler, so resultCounter
 * and the notifications list carry state from one page to the next. Menu routing and Google Cloud
 * Messaging registration, which sends the id to the server and saves it locally, live here too.
 */
package com.bradatro.license.cards;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.bradatro.license.R;
import com.bradatro.license.SearchVehicleActivity;
import com.bradatro.license.activity.DashboardActivity;
import com.bradatro.license.activity.FriendManagerActivity;
import com.bradatro.license.activity.NotificationDetailActivity;
import com.bradatro.license.activity.SelectTripTypeActivity;
import com.bradatro.license.activity.UILApplication;
import com.bradatro.license.activity.UserProfileActivity;
import com.bradatro.license.cards.adapters.NotificationListAdapter;
import com.bradatro.license.cards.dto.CardDTO;
import com.bradatro.license.contants.AppContants;
import com.bradatro.license.data.model.LocationData;
import com.bradatro.license.data.model.UserTrip;
import com.bradatro.license.system.services.AppInfoService;
import com.bradatro.license.system.services.LocationDataService;
import com.bradatro.license.system.services.UserTripDataService;
import com.bradatro.license.system.util.DeviceInfo;
import com.bradatro.license.trips.fragments.TripDetailActivity;
import com.bradatro.license.util.StringUtils;
import com.bradatro.license.util.Utility;
import com.bradatro.license.web.api.json.NotificationRequest;
import com.bradatro.license.web.api.json.NotificationResponse;
import com.bradatro.license.web.api.json.ResponseJSON;
import com.bradatro.license.web.api.json.UserDeviceRegRequest;
import com.bradatro.license.web.api.json.UserNotificationDTO;
import com.bradatro.license.web.api.json.UserTripLocationDataRequest;
import com.bradatro.license.web.api.services.TripService;
import com.bradatro.license.web.api.support.ResponseProcessor;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.selretro.library.views.StaggeredGridView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONObject;

public class CardListFragment extends Fragment {
	/**
	 * Holds the welcome dialog built by showCompleteProfileAlert.
	 */
	private AlertDialog alertDialog = null;

	/**
	 * Null until showLoadingAlert first runs; dismissed by the feed handler's onFinish and
	 * onFailure and by registerResponder's onSuccess.
	 */
	private AlertDialog loadingAlertDialog = null;

	// Counter to harmonize to call feed service.
	private int resultCounter = 0;
	/**
	 * Nothing in this class clears the list, so each successful feed reply appends to what is
	 * already shown, marker rows included.
	 */
	private List<UserNotificationDTO> notifications = new ArrayList<UserNotificationDTO>();
	private NotificationListAdapter notificationListAdapter;
	/**
	 * Read and written only through getPageCount and setPageCount.
	 */
	private Integer pageCount;
	private Boolean refreshView=false;

	/**
	 * onViewCreated reads the boolean "CreatedNewSession" from these arguments to decide whether
	 * to show the welcome dialog.
	 */
	public static CardListFragment newInstance(Bundle bundle) {
		CardListFragment fragment = new CardListFragment();
		fragment.setArguments(bundle);
		return fragment;
	}

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		return inflater.inflate(R.layout.fragment_card_list, container, false);
	}

	/**
	 * Runs once the fragment layout is inflated and attached, which the trip card builders need
	 * because they look up their view through the activity.
	 */
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		Bundle bundle = getArguments();
		Boolean loadingStatus = false;
		if (bundle != null) {
			// getBoolean returns false for a missing key, so the welcome dialog appears only when
			// the flag is present and true.
			loadingStatus = bundle.getBoolean("CreatedNewSession");
		}
		
		// A saved trip in STARTED state gets the finish card; any other state, or no saved trip,
		// gets the start card.
		if(CardListFragment.this.activeTripStatus(this.getActivity())){
			CardListFragment.this.finishTripLayout();
		}else{
			CardListFragment.this.startNewTripLayout();
		}
		
		// The dialog goes up before the request is sent and is taken down in the handler's
		// onFinish or onFailure.
		showLoadingAlert();
		TripService ts = new TripService();
		NotificationRequest req = new NotificationRequest();
		req.setFirstResult(0);
		req.setMaxCount(AppContants.MAX_RESULT_COUNT);
		ts.getNotifications(getActivity(), req, responseHandler());
		if (loadingStatus) {
			showCompleteProfileAlert();
		}
	}
	
	// True when a saved trip exists and its state is STARTED.
	private Boolean activeTripStatus(Context context){
		String tripId=UILApplication.getString(context, "UserTripId");
		String tripState=UILApplication.getString(context, "UserTripState");
			
		// The blank checks run first, so equalsIgnoreCase is never called on a null state;
		// "started" in any letter case also counts as active.
		return (StringUtils.isNotBlank(tripId)&&StringUtils.isNotBlank(tripState)&&tripState.equalsIgnoreCase("STARTED"))?true:false;
	}
	
	/**
	 * Sets neither first result nor max count, so paging comes from NotificationRequest's
	 * defaults, and the reply is appended to the rows already held.
	 */
	public void refresh(Context context){
		TripService ts = new TripService();
		NotificationRequest req = new NotificationRequest();
		ts.getNotifications(context, req, responseHandler());
	}

	/**
	 * Each call replaces the stored reference, so only the newest loading dialog can be dismissed
	 * by the handlers.
	 */
	private void showLoadingAlert() {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setView(getActivity().getLayoutInflater().inflate(
				R.layout.dialog_loading, null));
		builder.setCancelable(true);
		loadingAlertDialog = builder.create();
		loadingAlertDialog.show();
	}

	//Response handler for feed list.
	private AsyncHttpResponseHandler responseHandler() {
		// One handler type serves the first page, load-more taps, refresh() and the refresh menu
		// item, all sharing the same list and counter.
		return new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(org.json.JSONObject response) {
				// The reply can arrive after the fragment is detached, when getString would throw.
				// Returning here also skips the old location upload below.
				if(getActivity()==null)
					return;
				refreshView=true;
				ResponseJSON<NotificationResponse> responseJSON = ResponseProcessor.parseJSONResponseObject(response);
				if (responseJSON.getResponseCode() != null
						&& responseJSON.getResponseCode().equalsIgnoreCase("1")) {
					NotificationResponse resp = responseJSON.getResponseObj();
					List<UserNotificationDTO> tempList=resp.getUserNotifications();
					// Say MAX_RESULT_COUNT is 10: a full first page sets resultCounter to 10 and
					// adds a load-more row (11 rows). A tap raises the counter to 11, so this
					// check removes that marker before new rows arrive. If the page then holds 4
					// rows, the counter becomes 14 and, being short, the page gets a no-more row.
					if (resultCounter > AppContants.MAX_RESULT_COUNT) {
						int lastRowIndex = notifications.size();
						UserNotificationDTO dto = notifications.get(lastRowIndex - 1);
						notifications.remove(lastRowIndex - 1);
					}
					
					// Created on every success but added only in the no-more branch below.
					UserNotificationDTO noFeedRow=new UserNotificationDTO(true);
					// A null or empty page adds nothing, and a marker removed above is not
					// replaced.
					if (tempList != null && tempList.size()>0) {
						notifications.addAll(resp.getUserNotifications());
						resultCounter = notifications.size();
						
						// A full page may have more behind it, so it gets a load-more row. A short
						// page after the first gets a no-more row. A short first page gets
						// neither, since resultCounter stays at or below MAX_RESULT_COUNT.
						if (tempList != null&& tempList.size() >= AppContants.MAX_RESULT_COUNT) {
							UserNotificationDTO notification = new UserNotificationDTO(true);
							notification.setLoadingText(true);
							notification.setLoadingLayout(true);
							notification.setTitle(getString(R.string.load_more_notification));
							notifications.add(notification);
						} else if (resultCounter > AppContants.MAX_RESULT_COUNT) {
							noFeedRow.setLoadingText(false);
							noFeedRow.setLoadingLayout(true);
							noFeedRow.setTitle(getString(R.string.no_more_notficiation));
							notifications.add(noFeedRow);
						}
					} 
					
					// The field is initialized once and never reassigned, so in practice only the
					// size decides between the grid and the empty-state overlay.
					if (notifications != null && notifications.size() > 0) {
						// A new adapter and click listener are installed on each success, so the
						// grid is rebuilt from the whole accumulated list.
						notificationListAdapter = new NotificationListAdapter(
								getActivity().getApplicationContext(),
								R.id.imageView1, notifications);
						notificationListAdapter.notifyDataSetChanged();
						StaggeredGridView gridView = (StaggeredGridView) getActivity()
								.findViewById(R.id.card_list);
						int margin = getResources().getDimensionPixelSize(
								R.dimen.list_marging);
						gridView.setItemMargin(margin);
						gridView.setPadding(margin, 0, margin, 0);
						gridView.setAdapter(notificationListAdapter);
						final NotificationListAdapter fnotificationListAdapter = notificationListAdapter;

						gridView.setOnItemClickListener(new StaggeredGridView.OnItemClickListener() {
							@Override
							public void onItemClick(
									StaggeredGridView parent,View view, int position,
									long id) {
								view.setSelected(true);
								UserNotificationDTO dto = fnotificationListAdapter
										.getItem(position);
								// Only the load-more row has loading text set. The no-more row has
								// loading text off but loading layout on, so taps on it do
								// nothing. Ordinary rows open the detail screen.
								if (dto.getLoadingText()) {
									TripService ts = new TripService();
									NotificationRequest req = new NotificationRequest();
									// The request starts after the rows shown (the load-more row
									// is the last one), so a retry after a failure asks for the
									// same page. The counter grows by one so that the reply drops
									// this row; with 10 rows loaded the log reads "11To 20".
									req.setFirstResult(notifications.size() - 1);
									resultCounter++;
									req.setMaxCount(AppContants.MAX_RESULT_COUNT);
									Log.i("Fetching Result", resultCounter
											+ "To "
											+ (resultCounter + (AppContants.MAX_RESULT_COUNT - 1)));
									ts.getNotifications(getActivity().getApplicationContext(), req, responseHandler());
								} else if (!dto.getLoadingLayout()) {
									// Clears the unread badge on the tapped view at once, without
									// waiting for the detail screen.
									TextView textView=(TextView)view.findViewById(R.id.notification_unread_counter);
									textView.setBackgroundResource(R.drawable.transparent);
									textView.setText("");
									
									String notificationId=dto.getNotificationId();
									String groupId=dto.getGroupId();
									
									// The detail activity receives the notification and group ids
									// as extras under these keys.
									Bundle bundle=new Bundle();
									bundle.putString("notificationId", notificationId);
									bundle.putString("groupId", groupId);
									Intent intent = new Intent(getActivity(),NotificationDetailActivity.class);
									intent.putExtras(bundle);
									getActivity().startActivity(intent);
								}
							}
						});

					} else {
						
						// With no rows at all, a translucent image is laid over the content frame
						// and a tap removes it; each such reply adds another image.
						FrameLayout ll=(FrameLayout)getActivity().findViewById(R.id.content_frame);
						ImageView image=new ImageView(getActivity());
						image.setBackgroundResource(R.drawable.demo_back);
						image.setAlpha(0.65f);
						ll.addView(image);
						
						final FrameLayout fll=ll;
						final ImageView fimage=image;
						image.setOnClickListener(new View.OnClickListener() {
							

							@Override
							public void onClick(View v) {
								fll.removeView(fimage);
							}
						});
					}
					
					// The location upload runs only after a reply with response code "1"; any
					// exception is logged so it cannot escape the HTTP callback.
					try{
						commitOldLocationData();
					}catch (Exception e) {
						Log.d("Commit Old Data Issue", String.valueOf(e.getMessage()));
					}
				}
			}

			@Override
			public void onFinish() {
				// Runs after both success and failure, which is why the loading dialog is
				// dismissed here and not in onSuccess.
				Log.d("Respose", "Done Now");
				if(loadingAlertDialog!=null){
					loadingAlertDialog.dismiss();	
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {

				// getString and getActivity need an attached fragment, so a late failure reply
				// after detaching is ignored.
				if(getActivity()!=null){
				regiterationResult(getString(R.string.request_fail_message));
				refreshView=true;
				
				if(loadingAlertDialog!=null){
					loadingAlertDialog.dismiss();	
				}
				
				// After the failure toast, a login prompt is shown with the mobile number saved in
				// preferences.
				String contactNumber = UILApplication.getString(getActivity(), "MobileNumber");
				Utility.loginAlert(getActivity(), contactNumber,null);
				}
			}
		};
	}
	
	
	//Shown when no trip is active.
	private void startNewTripLayout(){
		
		// Removing the old children lets the start and finish layouts replace each other on the
		// same card without stacking.
		LinearLayout ll=(LinearLayout)getActivity().findViewById(R.id.start_new_trip_layout_card);
		ll.removeAllViews();
		
		ll.setBackgroundColor(getResources().getColor(R.color.dark_blue));
		
		TextView label=new TextView(getActivity());
		label.setText(getString(R.string.start_new_trip));
		label.setTextSize(25);
		label.setTextColor(Color.WHITE);
		// Zero width with weight 4 lets the label take all the space left beside the fixed 80x80
		// pixel icon.
		LinearLayout.LayoutParams params=new TableRow.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT,4.0f);
		params.setMargins(20, 0, 0, 0);
		label.setLayoutParams(params);
		ll.addView(label);
		
		ImageView addImage=new ImageView(getActivity());
		addImage.setBackgroundResource(R.drawable.start_new_trip); 
		addImage.setLayoutParams(new TableRow.LayoutParams(80, 80));
		ll.addView(addImage);
		
		ll.setOnClickListener(new View.OnClickListener() {
			

			@Override
			public void onClick(View v) {
				// Picking a trip type is the entry into a new trip.
				Intent intent = new Intent(getActivity(),SelectTripTypeActivity.class);
				getActivity().startActivity(intent);
			}
		});
	}
	
	//Shown while a trip is active.
	private void finishTripLayout(){
		
		// Same structure as startNewTripLayout, but with a red background, the finish text and a
		// stop icon, and a click that opens the active trip.
		LinearLayout ll=(LinearLayout)getActivity().findViewById(R.id.start_new_trip_layout_card);
		ll.removeAllViews();
		
		ll.setBackgroundColor(Color.parseColor("#FF5555"));
		
		TextView label=new TextView(getActivity());
		label.setText(getString(R.string.finish_trip));
		label.setTextSize(25);
		label.setTextColor(Color.WHITE);
		LinearLayout.LayoutParams params=new TableRow.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT,4.0f);
		params.setMargins(20, 0, 0, 0);
		label.setLayoutParams(params);
		ll.addView(label);
		
		ImageView addImage=new ImageView(getActivity());
		addImage.setBackgroundResource(R.drawable.stop);
		addImage.setLayoutParams(new TableRow.LayoutParams(80, 80));
		ll.addView(addImage);
		
		ll.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				openTripPage();
			}
		});
	}
	
	/**
	 * Passes the trip id saved in preferences as the "tripId" extra; if none is saved, the extra
	 * is null.
	 */
	public void openTripPage(){
		String tripId=UILApplication.getString(getActivity(), "UserTripId");
		Bundle bundle=new Bundle();
		bundle.putString("tripId", tripId);
		Intent intent = new Intent(getActivity(),TripDetailActivity.class);
		intent.putExtras(bundle);
		getActivity().startActivity(intent);
	}

	// Options Menu Item selected
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Every branch ends at the super call, whose result is returned for all items.
		switch (item.getItemId()) {
		case R.id.profile: {
			Intent intent = new Intent(getActivity(), UserProfileActivity.class);
			startActivity(intent);
			break;
		}
		case R.id.default_contact: {
			Intent intent = new Intent(getActivity(), FriendManagerActivity.class);
			startActivity(intent);
			break;
		}
		case R.id.action_search: {
			Intent intent = new Intent(getActivity() ,SearchVehicleActivity.class);
			startActivity(intent);
			break;
		}
		// Like refresh(), this sends no paging bounds and shows no loading dialog.
		case R.id.refresh_feed: {
			TripService ts = new TripService();
			NotificationRequest req = new NotificationRequest();
			ts.getNotifications(getActivity(), req, responseHandler());
		}
		
		}
		return super.onOptionsItemSelected(item);	
	}

	/**
	 * Builds six identical sample cards stamped with the current time.
	 */
	private List<CardDTO> getCards() {
		List<CardDTO> cards = new ArrayList<CardDTO>();

		cards.add(new CardDTO("Alex Morgan", "Trip",
				"I am going to mall. Follow me here.", new Date(), "Trip"));

		cards.add(new CardDTO("Alex Morgan", "Trip",
				"I am going to mall. Follow me here.", new Date(), "Trip"));

		cards.add(new CardDTO("Alex Morgan", "Trip",
				"I am going to mall. Follow me here.", new Date(), "Trip"));

		cards.add(new CardDTO("Alex Morgan", "Trip",
				"I am going to mall. Follow me here.", new Date(), "Trip"));

		cards.add(new CardDTO("Alex Morgan", "Trip",
				"I am going to mall. Follow me here.", new Date(), "Trip"));

		cards.add(new CardDTO("Alex Morgan", "Trip",
				"I am going to mall. Follow me here.", new Date(), "Trip"));

		return cards;
	}

	/**
	 * Uses the application context so the toast can still be shown after the fragment has
	 * detached; if that context is null, nothing is shown.
	 */
	public void regiterationResult(String response) {
		if (UILApplication.getAppContext() != null) {
			Toast.makeText(UILApplication.getAppContext(), response,
					Toast.LENGTH_LONG).show();
		}
	}

	
	//Welcome dialog that leads to the dashboard.
	private void showCompleteProfileAlert() {
		// The dialog cannot be cancelled, so only the button closes it. The button's NEW_TASK and
		// CLEAR_TASK flags start the dashboard in a fresh task, so Back does not return here.
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setView(getActivity().getLayoutInflater().inflate(
				R.layout.dialog_welcome_message, null));
		builder.setTitle("Welcome To Pocket Khaki");
		builder.setCancelable(false);
		builder.setPositiveButton(R.string.go_to_dashboard,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						Intent intent = new Intent(getActivity(),DashboardActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
								| Intent.FLAG_ACTIVITY_CLEAR_TASK);
						getActivity().startActivity(intent);
					}
				});

		alertDialog = builder.create();
		alertDialog.show();
	}

	/**
	 * Created lazily on the background thread during the first registration, then reused.
	 */
	private GoogleCloudMessaging gcm;
	private String regid;

	// Register with Google Cloud Messaging, then send the ID to the server and store it locally.
	public void registerInBackground(Context context) {
		final Context fcontext = context;
		// Registration blocks on the network, so it runs in an AsyncTask. Sending and storing
		// follow register inside the same try, so an IOException skips both.
		new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... params) {
				String msg = "";
				try {
					if (gcm == null) {
						gcm = GoogleCloudMessaging.getInstance(fcontext);
					}
					msg = gcm.register("YOUR_GCM_SENDER_ID");

					Log.i("GCM", msg);
					// The server request is asynchronous, so the local save below does not wait
					// for the server's reply.
					sendRegistrationIdToBackend(fcontext,msg);
					storeRegistrationId(fcontext, msg);
				} catch (IOException ex) {
					// Registration failed; an empty ID is returned.
				}
				return msg;
			}

			@Override
			protected void onPostExecute(String msg) {
				// Runs on the main thread after doInBackground and logs the id, or an empty string
				// on failure.
				Log.i("Reg Id", msg + "\n");
			}
		}.execute(null, null, null);
	}

	// Send generated notification ID to application server.
	private void sendRegistrationIdToBackend(Context context,String regId) {
		// The request carries the registration id, the device info and a fixed version string.
		UserDeviceRegRequest req = new UserDeviceRegRequest();
		req.setAndroidDeviceKey(regId);
		req.setDeviceInfo(DeviceInfo.getSystemInfo(context));
		req.setAppVersion("0.0.1");

		TripService ts = new TripService();
		ts.registerDevice(context, req, registerResponder());
	}

	// Response handler for device registration.
	private AsyncHttpResponseHandler registerResponder() {
		// Handles only success, by dismissing the loading dialog; other outcomes use the parent
		// handler's behaviour.
		return new JsonHttpResponseHandler() {

			@Override
			public void onSuccess(JSONObject response) {
				if(loadingAlertDialog!=null){
					loadingAlertDialog.dismiss();	
				}
			}
		};
	}

	// Save the registration ID and app version in shared preferences.
	private void storeRegistrationId(Context context, String regId) {
		// The stored version comes from AppInfoService as an int, while the log line prints a
		// fixed string.
		final SharedPreferences prefs = UILApplication.getSharedPreferences(context);
		int appVersion = AppInfoService.getAppVersion(context);
		Log.i("GCM",
				context.getString(R.string.save_app_version)
						+ "0.0.1");
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("registration_id", regId);
		editor.putInt("app_version_number", appVersion);
		// commit writes synchronously, which is acceptable here because this runs inside
		// doInBackground.
		editor.commit();
	}

	public Integer getPageCount() {
		return pageCount;
	}

	public void setPageCount(Integer pageCount) {
		this.pageCount = pageCount;
	}

	// Send uncommitted local location data to the server, grouped by trip.
	private void commitOldLocationData() {
		LocationDataService lds = new LocationDataService();
		TripService ts = new TripService();
		List<LocationData> datas = lds.uncommittedLocations(getActivity());
		// Groups points by trip id, keeping their order within each trip; for trips A, B, A the
		// map becomes A to [1st, 3rd] and B to [2nd]. Putting the same list back for a known trip
		// is harmless.
		Map<String, List<LocationData>> lMap = new HashMap<String, List<LocationData>>();
		if (datas != null && datas.size() > 0) {
			List<LocationData> lDatas = new ArrayList<LocationData>();

			for (LocationData data : datas) {
				if (!lMap.containsKey(data.getTripId())) {
					lDatas = new ArrayList<LocationData>();
					lDatas.add(data);
				} else {
					lDatas = lMap.get(data.getTripId());
					lDatas.add(data);
				}
				lMap.put(data.getTripId(), lDatas);
			}
		}
		UserTripDataService ulds = new UserTripDataService();

		// One request per trip, and none when nothing is uncommitted. The log prints the total
		// count across all trips, not this trip's count.
		for (Map.Entry<String, List<LocationData>> map : lMap.entrySet()) {
			Log.d("Location List Size ============= ",datas.size()
							+ "");
			UserTripLocationDataRequest req = new UserTripLocationDataRequest();
			UserTrip savedTrip = ulds.getUserTrip(getActivity(), map.getKey());
			req.setTripId(map.getKey());
			req.setLocationDatas(map.getValue());
			// Falls back to 0.0 when the trip is no longer saved locally.
			req.setDistance(savedTrip != null ? savedTrip.getDistance() : 0.0);
			req.setOldDataCommit(true);
			// Each handler gets only this trip's list, so a success marks only that trip's points.
			ts.sendLocationData(getActivity(), req, commitOldDataResponseHandler(map.getValue()));
		}
	}

	/**
	 * The application context is used because replies may arrive after the fragment has detached.
	 * A failure leaves the points untouched.
	 */
	private AsyncHttpResponseHandler commitOldDataResponseHandler(final List<LocationData> sent) {
		return new JsonHttpResponseHandler() {

			@Override
			public void onSuccess(org.json.JSONObject response) {
				LocationDataService lds = new LocationDataService();
				// Called once per successful trip request; it commits that trip's points.
				for (LocationData data : sent)
					lds.updateLocationData(UILApplication.getAppContext(), data);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,byte[] responseBody, Throwable error) {
			}

			@Override
			public void onFinish() {
				Log.d("Respose", "Done Now");
			}
		};
	}

	/**
	 * Sleeps in five one-second steps, about five seconds in all, then returns "Executed"; the
	 * other hooks do nothing.
	 */
	private class LongOperation extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... params) {
			for (int i = 0; i < 5; i++) {
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					// Clears the interrupt flag and carries on, so an interrupt only cuts one
					// sleep short.
					Thread.interrupted();
				}
			}
			return "Executed";
		}

		@Override
		protected void onPostExecute(String result) {
		}

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected void onProgressUpdate(Void... values) {
		}
	}

}
