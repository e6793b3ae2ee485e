/*
 * Runs the screen for one ongoing trip. It starts the trip on the server, shows the driver and
 * vehicle, plots the user's position on a map, and lets the user write a trip log, report the trip
 * or finish it. When the view is created it posts a start request, unless stored preferences
 * already mark a trip as STARTED; in that case the map-ready callback reloads the trip instead.
 * Both reply handlers start the background location and shake services and fill in the driver
 * details. Fused location fixes flow through displayLocation, which recentres the map and, unless
 * tracking is flagged as started, saves and uploads each point. Finishing stops both services,
 * clears trip keys, cancels the two ongoing notifications and opens a feedback or invoice screen.
 */
package com.bradatro.license.trips.fragments;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bradatro.license.R;
import com.bradatro.license.SendPanicAlertActivity;
import com.bradatro.license.activity.DashboardActivity;
import com.bradatro.license.activity.DriverImageActivity;
import com.bradatro.license.activity.PersonalTripFeedbackActivity;
import com.bradatro.license.activity.TripSubscribersActivity;
import com.bradatro.license.activity.UILApplication;
import com.bradatro.license.data.model.LocationData;
import com.bradatro.license.data.model.TripStatus;
import com.bradatro.license.data.model.UserTrip;
import com.bradatro.license.system.services.LocationDataService;
import com.bradatro.license.system.services.LocationReceiver;
import com.bradatro.license.system.services.LocationService;
import com.bradatro.license.system.services.ShakerService;
import com.bradatro.license.system.services.UserTripDataService;
import com.bradatro.license.trips.dto.ReportTripOption;
import com.bradatro.license.util.ImageLoader;
import com.bradatro.license.util.StringUtils;
import com.bradatro.license.util.Utility;
import com.bradatro.license.web.api.json.OngoingTripResponse;
import com.bradatro.license.web.api.json.ResponseJSON;
import com.bradatro.license.web.api.json.TrackTripRequest;
import com.bradatro.license.web.api.json.TrackTripResponse;
import com.bradatro.license.web.api.json.TripFeedbackRequest;
import com.bradatro.license.web.api.json.TripLogRequest;
import com.bradatro.license.web.api.json.TripType;
import com.bradatro.license.web.api.services.TripService;
import com.bradatro.license.web.api.support.ResponseProcessor;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.pkmmte.view.CircularImageView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.Header;

/**
 * One object receives the map-ready callback, the Google API client's connection callbacks and
 * fused location updates, so every location path ends in displayLocation on this fragment.
 */
public class TripDetailFragment extends Fragment implements OnMapReadyCallback,
		GoogleApiClient.ConnectionCallbacks,
		GoogleApiClient.OnConnectionFailedListener, LocationListener {
	private Button btnShowLocation;
	private static final String TAG = TripDetailFragment.class.getSimpleName();
	/**
	 * Built in onViewCreated only when Play services are available, so it may stay null; onStart,
	 * onResume and onStop all check it before use.
	 */
	private GoogleApiClient mGoogleApiClient;
	private String tripId;
	/**
	 * Created in onCreateView and later used by both trip response handlers to load the driver's
	 * profile photo.
	 */
	private ImageLoader mLoader;
	/**
	 * Built alongside the API client; startLocationUpdates needs it to be non-null.
	 */
	private LocationRequest mLocationRequest;
	/**
	 * Overwritten in displayLocation by the fused provider's last fix, even when onLocationChanged
	 * has just assigned it.
	 */
	private Location mLastLocation;
	/**
	 * The map fragment is looked up from the activity's layout; its map receives the markers and
	 * camera moves.
	 */
	private SupportMapFragment mapfragment;
	/**
	 * Values in milliseconds and metres for createLocationRequest: an update is wanted every 60 s,
	 * never more often than every 30 s, and only after a move of at least 200 m.
	 */
	private static int UPDATE_INTERVAL = 60000;
	private static int FATEST_INTERVAL = 30000;
	private static int DISPLACEMENT = 200;
	/**
	 * Static, so the manager set while posting the notifications is still reachable when
	 * showConfirmAlert cancels them; it stays null until a notification has been posted.
	 */
	public static NotificationManager notificationManager;
	/**
	 * Broadcast to LocationReceiver carrying the trip id, built once per view creation from the
	 * application context.
	 */
	private PendingIntent pend_intent;
	private String locationDump;
	private boolean mRequestingLocationUpdates = false;
	/**
	 * Holds the loading dialog from showLoadingAlert; the start and reload handlers dismiss it
	 * when their request finishes or fails.
	 */
	AlertDialog alertDialog;
	/**
	 * Static, so it is shared by every instance of this fragment; it keeps LocationService from
	 * being started twice or stopped when not started.
	 */
	private static Boolean locationServiceStartFlag = false;
	/**
	 * Public and static, like the location flag; start and stop of ShakerService from this
	 * fragment go through it.
	 */
	public static Boolean shakerServiceStartFlag = false;
	/**
	 * Fixed notification ids; posting again with the same id replaces the earlier notification
	 * instead of adding another.
	 */
	public static int NOTIFICATION = 42342423;
	public static int PANIC_NOTIFICATION = 313123;

	/**
	 * Request code handed to the Play services error dialog in checkPlayServices.
	 */
	private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 1000;

	/**
	 * displayLocation clears this list before each add, so it only tracks the newest
	 * current-position marker.
	 */
	List<Marker> markerList = new ArrayList<Marker>();

	/**
	 * onViewCreated reads "tripId", "driverId" and "stopSMS" from these arguments, so callers pass
	 * them here.
	 */
	public static TripDetailFragment newInstance(Bundle args) {
		TripDetailFragment fragment = new TripDetailFragment();
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * Inflates the trip layout without attaching it, and turns on the options menu so the home
	 * button reaches onOptionsItemSelected.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_trip_detail,
				container, false);
		setHasOptionsMenu(true);
		// The loader is needed before any response handler runs, so it is created here, ahead of
		// onViewCreated's requests.
		mLoader = new ImageLoader(getActivity());
		return rootView;
	}

	/**
	 * Order matters: notifications and panic SMS state are reset first, then the trip is started
	 * or left for the map callback, and finally the buttons and notifications are set up against
	 * the activity's views.
	 */
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		Bundle args = getArguments();

		// Opening the trip screen removes any notification the shake service posted.
		if (ShakerService.notificationManager != null) {
			ShakerService.notificationManager
					.cancel(ShakerService.NOTIFICATION);
		}
		// An absent key reads as false, so only an explicit true argument turns off the shake
		// service's panic SMS.
		Boolean stopSMS = args.getBoolean("stopSMS");
		if (stopSMS) {
			ShakerService.sendPanicSMS = false;
		}
		// The field keeps the argument's id until onMapReady replaces it with the stored
		// "UserTripId" for a trip already started.
		tripId = args.getString("tripId");

		// The trip id travels as an extra so the receiver can tag location broadcasts with it.
		Intent intent = new Intent(getActivity(), LocationReceiver.class);
		intent.putExtra("tripId", tripId);
		pend_intent = PendingIntent.getBroadcast(getActivity()
				.getApplicationContext(), 0, intent, 0);

		// The trip type comes from preferences, not the arguments. It stays null when blank, and a
		// non-numeric value makes Integer.valueOf throw.
		String tripTypeStr = UILApplication.getString(getActivity(),
				"UserTripType");
		Integer tripType = null;
		if (StringUtils.isNotBlank(tripTypeStr)) {
			tripType = Integer.valueOf(tripTypeStr);
		}

		TripService service = new TripService();

		// A fresh start is posted only when no STARTED trip is stored; otherwise onMapReady
		// fetches the ongoing trip instead.
		if (!activeTripStatus(getActivity())) {
			TrackTripRequest params = new TrackTripRequest();
			params.setDriverId(args.getString("driverId"));
			params.setTripId(args.getString("tripId"));
			params.setTripType(tripType);
			// The loading dialog is shown before the request, because the handler's onFinish or
			// onFailure is what closes it.
			showLoadingAlert();
			service.startTrip(getActivity(), params, startTripResponseHandler());
		}

		// When Play services are missing, the client is never built, so connection and location
		// updates are skipped for the whole screen.
		if (checkPlayServices()) {
			buildGoogleApiClient();
			createLocationRequest();
		}

		// getMapAsync calls onMapReady on this fragment once the map exists.
		mapfragment = (SupportMapFragment) getFragmentManager()
				.findFragmentById(R.id.map);
		mapfragment.getMapAsync(this);

		String tripId = this.tripId;
		// Adds either the personal or the full button set, chosen from the stored trip type.
		addTripConfirmationActions();

		// The buttons are found in the activity's view tree, so the activity layout must already
		// contain them.
		Button share_btn = (Button) getActivity().findViewById(R.id.share_btn);
		share_btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(),
						TripSubscribersActivity.class);
				intent.putExtra("tripId", TripDetailFragment.this.tripId);
				startActivity(intent);
			}
		});

		// The link share button sends a trip URL built from the sender's name and the trip UID
		// stored by the start handler.
		Button link_share_btn = (Button) getActivity().findViewById(
				R.id.link_share_btn);
		link_share_btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The sender's first name is used when set; a blank name falls back to the stored
				// mobile number.
				String from = UILApplication.getString(getActivity(),
						"UserFirtName");
				if (StringUtils.isBlank(from)) {
					from = UILApplication.getString(getActivity(),
							"MobileNumber");
				}
				String currentTripUID = UILApplication.getString(getActivity(),
						"CurrentTripUID");
				Utility.shareTripURL(getActivity(), from, currentTripUID);
			}
		});

		// Both ongoing notifications are posted on every view creation; their fixed ids replace
		// earlier copies.
		tripStartedNotification(tripType);
		panicAlertNotification(tripType);

	}

	/**
	 * Posts an ongoing notification whose tap opens SendPanicAlertActivity, giving the user a
	 * panic entry point from the notification shade.
	 */
	private void panicAlertNotification(Integer tripType) {

		String longText = getString(R.string.panic_alert_notification_bar);
		Intent pendingIntent = new Intent(getActivity(),
				SendPanicAlertActivity.class);
		// NEW_TASK with CLEAR_TASK starts the activity in a fresh task, which launching from a
		// notification requires.
		pendingIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_CLEAR_TASK);
		PendingIntent pIntent = PendingIntent.getActivity(getActivity(), 0,
				pendingIntent, 0);

		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
				getActivity());
		mBuilder.setContentTitle("Raise Panic Alert").setContentText(longText)
				.setSmallIcon(R.drawable.panic).setContentIntent(pIntent);

		// Not auto-cancelled and marked ongoing, so neither tapping nor swiping removes it; only
		// showConfirmAlert cancels it by its id.
		mBuilder.setAutoCancel(false);
		mBuilder.setOngoing(true);
		notificationManager = (NotificationManager) getActivity()
				.getSystemService(
						getActivity().getApplicationContext().NOTIFICATION_SERVICE);

		// using the same tag and Id causes the new notification to replace an
		// existing one
		notificationManager.notify(PANIC_NOTIFICATION, mBuilder.build());
	}

	/**
	 * Posts the ongoing "trip running" notification; its title and icon come from TripType for the
	 * stored type, which may be null.
	 */
	private void tripStartedNotification(Integer tripType) {

		String longText = getString(R.string.trip_started);
		Intent pendingIntent = new Intent(getActivity(),
				DashboardActivity.class);
		pendingIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_CLEAR_TASK);
		// Uses the same request code 0 as the panic notification, but the different target
		// activity keeps the two PendingIntents distinct.
		PendingIntent pIntent = PendingIntent.getActivity(getActivity(), 0,
				pendingIntent, 0);

		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
				getActivity());
		mBuilder.setContentTitle(TripType.getTitle(tripType))
				.setContentText("Touch to view this trip")
				.setSmallIcon(TripType.getImage(tripType))
				.setContentIntent(pIntent);

		mBuilder.setAutoCancel(false);
		mBuilder.setOngoing(true);
		// Since android Jelly Bean (API-16) notifications can be expanded
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			// The "Open Trip" action reuses the content intent, so it opens the dashboard just as
			// tapping the notification does.
			mBuilder.addAction(R.drawable.play, "Open Trip", pIntent);
			mBuilder.setStyle(new NotificationCompat.BigTextStyle()
					.bigText(longText));
		}
		notificationManager = (NotificationManager) getActivity()
				.getSystemService(
						getActivity().getApplicationContext().NOTIFICATION_SERVICE);

		// using the same tag and Id causes the new notification to replace an
		// existing one
		notificationManager.notify(NOTIFICATION, mBuilder.build());
	}

	/***
	 * display all the trip actions to the user
	 */
	private void addTripConfirmationActions() {

		// Read from preferences each time, so a type stored after this screen opened still decides
		// which buttons appear.
		String tripType = UILApplication.getString(getActivity(),
				"UserTripType");
		// A missing or blank UserTripType gives the non-personal buttons; any other non-numeric
		// stored value throws NumberFormatException.
		if (StringUtils.isNotBlank(tripType) && TripType.isPersonalTrip(Integer.valueOf(tripType))) {
			addPersonalTripButtons();
		} else {
			addTripButtons();
		}
	}

	/**
	 * Only the home item is handled here; every other item is passed to the superclass.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		switch (item.getItemId()) {
		// Home starts the dashboard in a cleared task, which removes this screen from the back
		// stack; the background services are not stopped.
		case android.R.id.home:
			Intent intent = new Intent(getActivity(), DashboardActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_CLEAR_TASK);
			startActivity(intent);
			break;
		default:
			return super.onOptionsItemSelected(item);
		}
		return true;
	}

	/***
	 * add the buttons for Personal Trip
	 */
	private void addPersonalTripButtons() {
		// Personal trips hide the text_content section and get two buttons, Trip Log and Finish
		// Trip, with no Report button.
		LinearLayout text_content = (LinearLayout) getActivity()
				.findViewById(R.id.text_content);
		text_content.setVisibility(View.GONE);
		LinearLayout ll = (LinearLayout) getActivity().findViewById(
				R.id.add_new_driver_cont);
		// Width 0 with weight 1.0 makes every added button take an equal share of the row.
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
		Button sendMessageButton = new Button(getActivity());
		sendMessageButton.setLayoutParams(layoutParams);
		sendMessageButton.setBackgroundColor(Color.WHITE);
		sendMessageButton.setText("Trip Log");
		sendMessageButton.setTextColor(getResources().getColor(
				R.color.dark_gray));

		// The buttons are appended to add_new_driver_cont, so each call adds another set of
		// buttons to the row.
		ll.addView(sendMessageButton);
		sendMessageButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				showTipLogBox();
			}
		});

		Button finishButton = new Button(getActivity());
		finishButton.setLayoutParams(layoutParams);
		finishButton.setBackgroundColor(Color.WHITE);
		finishButton.setText("Finish Trip");
		// setBackgroundResource replaces the white colour set just above, so the button shows the
		// left_line drawable.
		finishButton.setBackgroundResource(R.drawable.left_line);
		finishButton.setTextColor(getResources().getColor(R.color.dark_blue));
		ll.addView(finishButton);
		finishButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				showConfirmAlert(tripId);
			}
		});
	}

	/***
	 * Add all the action buttons to the trip
	 */
	private void addTripButtons() {
		// Non-personal trips get three equal buttons: Trip Log, Report and Finish Trip.
		LinearLayout ll = (LinearLayout) getActivity().findViewById(
				R.id.add_new_driver_cont);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
		Button sendMessageButton = new Button(getActivity());
		sendMessageButton.setLayoutParams(layoutParams);
		sendMessageButton.setBackgroundColor(Color.WHITE);
		sendMessageButton.setText("Trip Log");
		sendMessageButton.setTextColor(getResources().getColor(
				R.color.dark_gray));

		ll.addView(sendMessageButton);
		sendMessageButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				showTipLogBox();
			}
		});

		// Report opens the option list, and each option chosen there sends one flag to the server
		// through reportActions.
		Button reportButton = new Button(getActivity());
		reportButton.setLayoutParams(layoutParams);
		reportButton.setBackgroundColor(Color.WHITE);
		reportButton.setText("Report");
		reportButton.setBackgroundResource(R.drawable.left_line);
		reportButton.setTextColor(getResources().getColor(R.color.dark_gray));
		ll.addView(reportButton);
		reportButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				showReportOptions();

			}
		});

		// Finish passes the field tripId, which may be the stored "UserTripId" once onMapReady has
		// run.
		Button finishButton = new Button(getActivity());
		finishButton.setLayoutParams(layoutParams);
		finishButton.setBackgroundColor(Color.WHITE);
		finishButton.setText("Finish Trip");
		finishButton.setBackgroundResource(R.drawable.left_line);
		finishButton.setTextColor(getResources().getColor(R.color.dark_blue));
		ll.addView(finishButton);
		finishButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				showConfirmAlert(tripId);
			}
		});
	}

	/**
	 * The dialog shows only the dialog_loading view and can be cancelled with Back; the reference
	 * is kept so handlers can dismiss it.
	 */
	private void showLoadingAlert() {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		LayoutInflater inflater = getActivity().getLayoutInflater();
		View loadingView = inflater.inflate(R.layout.dialog_loading, null);
		builder.setView(loadingView);
		builder.setCancelable(true);
		alertDialog = builder.create();
		alertDialog.show();

	}

	/**
	 * Returns true only when "UserTripId" and "UserTripState" are both non-blank and the state
	 * equals "STARTED" in any letter case. For example, id 17 with state "started" gives true,
	 * while a blank state gives false.
	 */
	private Boolean activeTripStatus(Context context) {
		String tripId = UILApplication.getString(context, "UserTripId");
		String tripState = UILApplication.getString(context, "UserTripState");
		if (StringUtils.isNotBlank(tripId)
				&& StringUtils.isNotBlank(tripState)) {
			if (tripState.equalsIgnoreCase("STARTED")) {
				return true;
			}
		}
		return false;
	}

	/**
	 * For a personal trip, Report opens the trip log instead of the report options.
	 */
	private void showReportOptions() {
		String tripType = UILApplication
				.getString(getActivity(), "UserTripType");
		String tripId = UILApplication.getString(getActivity(), "UserTripId");

		if (StringUtils.isNotBlank(tripType) && TripType.isPersonalTrip(Integer.valueOf(tripType))) {
			showTripLogBox(tripId);
		} else {

			// The list is built from ReportTripOption labels, and the dialog later maps the chosen
			// label back to its value.
			List<String> optionList = new ArrayList<String>();
			optionList.add(ReportTripOption.BAD_BEHAVIOUR.optionText());
			optionList.add(ReportTripOption.OVER_SPPEDING.optionText());
			optionList.add(ReportTripOption.OVER_CHARGING.optionText());
			if (optionList.size() > 0) {
				// setItems needs an array, so the list is copied into a CharSequence array of the
				// same length.
				final CharSequence[] charSequenceItems = optionList
						.toArray(new CharSequence[optionList.size()]);
				showReportOptionDialog(charSequenceItems);
			}
		}
	}

	/**
	 * Uses the stored "UserTripId", not the tripId field, as the log's trip.
	 */
	private void showTipLogBox() {
		String tripId = UILApplication.getString(getActivity(), "UserTripId");
		showTripLogBox(tripId);
	}

	/**
	 * The positive button sends the log and the negative button only closes the dialog; either way
	 * the dialog goes away.
	 */
	private void showTripLogBox(final String tripId) {

		LayoutInflater li = LayoutInflater.from(getActivity());
		View promptView = li.inflate(R.layout.dialog_trip_log, null);
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
				getActivity());
		alertDialogBuilder.setView(promptView);

		final EditText tripLogText = (EditText) promptView
				.findViewById(R.id.triplog);
		alertDialogBuilder.setTitle("Trip Log");
		// setup a dialog window

		alertDialogBuilder.setPositiveButton(R.string.save_trip_log,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// Blank or whitespace-only text sends nothing, yet the dialog still
						// closes.
						String text = tripLogText.getText().toString();
						if (StringUtils.isNotBlank(text)) {
							TripService ts = new TripService();
							TripLogRequest req = new TripLogRequest();
							req.setMessage(tripLogText.getText().toString());
							req.setTripId(tripId);
							ts.tripLog(getActivity(), req,
									tripLogResponseHandler());
						}
					}
				}).setNegativeButton(R.string.cancel,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();
					}
				});

		// Not kept in alertDialog, which the request handlers dismiss.
		alertDialogBuilder.create().show();
	}

	/**
	 * The toast appears only for response code "1"; any other code, and any network failure, gives
	 * no feedback.
	 */
	private AsyncHttpResponseHandler tripLogResponseHandler() {
		return new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(org.json.JSONObject response) {
				ResponseJSON<OngoingTripResponse> responseJSON = ResponseProcessor
						.parseJSONResponseObject(response);
				// The application context is used so the toast works even if the fragment has been
				// detached by the time the reply arrives.
				if (responseJSON.getResponseCode().equalsIgnoreCase("1")) {
					Toast.makeText(UILApplication.getAppContext(),
							"Log Submitted", Toast.LENGTH_SHORT).show();
				}
			}
		};
	}

	/**
	 * The labels shown here are the same strings that getOptionValue maps back to the option's
	 * numeric value.
	 */
	private void showReportOptionDialog(final CharSequence[] charSequenceItems) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle("Report Options").setItems(charSequenceItems,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The tapped index picks the label, and the label is then converted to the
						// option's value.
						Integer action = ReportTripOption
								.getOptionValue(charSequenceItems[which]
										.toString());
						reportActions(action);
					}
				});
		builder.create();
		builder.show();
	}

	/*
	 * * report trip action 0 for overspeeding, 1 for overcharging and 2 for bad
	 * behaviour
	 */
	private void reportActions(int action) {
		// Exactly one of the three flags is set per request, and a value matching no option sends
		// the report with no flag set.
		TripService ts = new TripService();
		TripFeedbackRequest request = new TripFeedbackRequest();
		request.setTripId(tripId);
		// The value is compared with each option's optionSelected() rather than a fixed number.
		if (action == ReportTripOption.OVER_SPPEDING.optionSelected()) {
			request.setOverspeeding(true);
		} else if (action == ReportTripOption.OVER_CHARGING.optionSelected()) {
			request.setOvercharging(true);
		} else if (action == ReportTripOption.BAD_BEHAVIOUR.optionSelected()) {
			request.setBehaviour(true);
		}

		// The report is tied to the tripId field, not the stored trip id.
		ts.reportTrip(getActivity(), request, reportTripHandler());
	}

	/**
	 * Shows the toast for any successful HTTP reply, without checking the response code.
	 */
	private AsyncHttpResponseHandler reportTripHandler() {
		return new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(org.json.JSONObject response) {
				Toast.makeText(UILApplication.getAppContext(),
						"Your selected contacts have been notified on this.",
						Toast.LENGTH_SHORT).show();
			}
		};
	}

	/**
	 * Handles the reload of a trip already marked STARTED: it restarts the services, redraws past
	 * points and fills in the driver section.
	 */
	private AsyncHttpResponseHandler ongoingTripResponseHandler() {
		return new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(org.json.JSONObject response) {
				ResponseJSON<OngoingTripResponse> responseJSON = ResponseProcessor
						.parseJSONResponseObject(response);
				// Nothing happens unless the code is "1", a body is present and the fragment is
				// still attached to an activity.
				if (responseJSON.getResponseCode().equalsIgnoreCase("1")
						&& responseJSON.getResponseObj() != null
						&& getActivity() != null) {
					// If GPS is off, the user is prompted to turn it on; the services are started
					// either way.
					LocationManager service = (LocationManager) getActivity()
							.getSystemService(
									getActivity().LOCATION_SERVICE);
					boolean enabled = service
							.isProviderEnabled(LocationManager.GPS_PROVIDER);
					if (!enabled) {
						Utility.displayPromptForEnablingGPS(getActivity());
					}
					// The static flags make these calls do nothing when the services are already
					// running from an earlier screen.
					startBackgroundLocationService();
					startBackgroundShakeService();
					OngoingTripResponse resp = responseJSON.getResponseObj();
					// The past points arrive as a dump string, and Utility.getMapMarks turns it
					// into marker options with 10 passed as its second argument.
					String locationDump = resp.getLocationDump();
					if (StringUtils.isNotBlank(locationDump)) {
						List<MarkerOptions> marks = Utility.getMapMarks(
								locationDump, 10);
						for (MarkerOptions mark : marks) {
							mapfragment.getMap().addMarker(mark);
						}
					}
					// The driver section is filled only for non-personal trips, which matches the
					// personal layout hiding text_content.
					if (resp != null
							&& !TripType.isPersonalTrip(resp.getTripType())) {
						TextView driver_name = (TextView) getActivity()
								.findViewById(R.id.driver_name);
						if (StringUtils.isNotBlank(resp.getDriverName())) {
							driver_name.setText(resp.getDriverName()
									.toUpperCase());
						}
						// The reload reply supplies the registration number, while the start reply
						// supplies getVehicleNumber for the same view.
						TextView vehicleNumber = (TextView) getActivity()
								.findViewById(R.id.vehicle_number);
						vehicleNumber.setText(resp.getRegistrationNumber());
						// Copied into a final local so both click listeners can send the same
						// driver id to DriverImageActivity.
						final String fdriverId = resp.getDriverId();
						CircularImageView driver_image = (CircularImageView) getActivity()
								.findViewById(R.id.driver_profie_image);
						if (driver_image != null) {
							if (StringUtils.isNotBlank(resp
									.getDriverProfileImage())) {
								mLoader.DisplayImage(
										resp.getDriverProfileImage(),
										driver_image);
							}
							// The listener is attached even when no image URL came back, so the
							// photo view still opens the driver screen.
							driver_image
									.setOnClickListener(new View.OnClickListener() {
										public void onClick(View v) {
											Intent intent = new Intent(
													getActivity(),
													DriverImageActivity.class);
											intent.putExtra("driverId",
													fdriverId);
											startActivity(intent);
										}
									});
						}
						// Tapping anywhere in the profile section opens the same driver image
						// screen as the photo.
						LinearLayout driver_profile_layout = (LinearLayout) getActivity()
								.findViewById(R.id.driver_profile_sect);
						if (driver_profile_layout != null) {
							driver_profile_layout
									.setOnClickListener(new View.OnClickListener() {
										public void onClick(View v) {
											Intent intent = new Intent(
													getActivity(),
													DriverImageActivity.class);
											intent.putExtra("driverId",
													fdriverId);
											startActivity(intent);
										}
									});
						}
					}

				}
			}

			// The HTTP library calls onFinish after success or failure, which makes this the one
			// place the loading dialog always closes.
			@Override
			public void onFinish() {
				Log.d("Respose", "Done Now");
				if (alertDialog != null) {
					alertDialog.dismiss();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				// Unlike a failed start, a failed reload also shows the login alert with the
				// stored mobile number, while the screen is still open. The message is read
				// through the application context, as the user may have left.
				regiterationResult(UILApplication.getAppContext().getString(R.string.request_fail_message));
				// The dialog is dismissed here as well, so it closes even before onFinish runs.
				if (alertDialog != null) {
					alertDialog.dismiss();
				}
				// The login alert needs a live activity, so it is skipped once the fragment is
				// detached.
				if (getActivity() != null) {
					String contactNumber = UILApplication.getString(getActivity(),
							"MobileNumber");

					Utility.loginAlert(getActivity(), contactNumber, null);
				}
			}
		};
	}

	/**
	 * Asks for confirmation and then ends the trip locally; no finish request to the server is
	 * made in this method.
	 */
	private void showConfirmAlert(final String tripId) {
		// Not cancellable, so the user must answer Yes or No.
		new AlertDialog.Builder(getActivity())
				.setMessage("Do you want to finish this trip?")
				.setCancelable(false)
				.setPositiveButton("Yes",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								// The services are stopped first; their flags reset so a later
								// trip can start them again.
								stopBackgroundLocationService();
								stopBackgroundShakeService();

								// Removing the state makes activeTripStatus false, so a new screen
								// will post a fresh start. "UserTripId" and "UserTripType" are
								// kept, and the type is read just below.
								UILApplication.removeKey(getActivity(),
										"UserTripState");
								UILApplication.removeKey(getActivity(),
										"LocationTrackingStarte");
								UILApplication.removeKey(getActivity(),
										"LastKnownLocation");
								UILApplication.removeKey(getActivity(),
										"CurrentTripUID");

								// The destination screen receives the trip id through this bundle.
								Bundle bundle = new Bundle();
								bundle.putString("tripId", tripId);
								String tripType = UILApplication.getString(
										getActivity(), "UserTripType");
								// The manager stays null if no notification was posted in this
								// process, so the cancel is skipped.
								if (notificationManager != null) {
									notificationManager
											.cancel(NOTIFICATION);
									notificationManager
											.cancel(PANIC_NOTIFICATION);
								}
								// Personal trips go to the feedback screen; all others go to the
								// invoice screen.
								if (StringUtils.isNotBlank(tripType)
										&& TripType.isPersonalTrip(
												Integer.valueOf(tripType))) {
									Intent intent = new Intent(getActivity(),
											PersonalTripFeedbackActivity.class);
									intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
											| Intent.FLAG_ACTIVITY_CLEAR_TASK);
									intent.putExtras(bundle);

									getActivity().startActivity(intent);
								} else {
									Intent intent = new Intent(getActivity(),
											TripInvoiceActivity.class);
									intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
											| Intent.FLAG_ACTIVITY_CLEAR_TASK);
									intent.putExtras(bundle);

									getActivity().startActivity(intent);
									// Fused updates are removed only on this branch; on the
									// personal branch they end when onStop disconnects the client.
									stopLocationUpdates();
								}
							}
						}).setNegativeButton("No", null).show();
	}

	/**
	 * Handles the reply to the start request. It records the trip locally, marks it STARTED,
	 * starts the services and shows the driver details.
	 */
	private AsyncHttpResponseHandler startTripResponseHandler() {
		return new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(org.json.JSONObject response) {
				ResponseJSON<TrackTripResponse> responseJSON = ResponseProcessor
						.parseJSONResponseObject(response);
				// Same guard as the reload handler: code "1", a body, and an attached activity.
				if (responseJSON.getResponseCode().equalsIgnoreCase("1")
						&& responseJSON.getResponseObj() != null
						&& getActivity() != null) {

					// The local trip record takes the current time as its start, the ONGOING
					// status, the tripId field and the server's trip UID.
					TrackTripResponse resp = responseJSON.getResponseObj();
					UserTripDataService tds = new UserTripDataService();
					UserTrip userTrip = new UserTrip();
					userTrip.setStartTime(new Date());
					userTrip.setStatus(TripStatus.ONGOING.getValue());
					userTrip.setTripId(tripId);
					userTrip.setTripUID(resp.getTripUID());
					tds.startUserTrip(getActivity(), userTrip);
					// Once STARTED is stored, a recreated screen skips the start request and
					// reloads through onMapReady instead.
					UILApplication.putString(getActivity(), "UserTripState",
							"STARTED");

					LocationManager service = (LocationManager) getActivity()
							.getSystemService(
									getActivity().LOCATION_SERVICE);
					boolean enabled = service
							.isProviderEnabled(LocationManager.GPS_PROVIDER);

					if (!enabled) {
						Utility.displayPromptForEnablingGPS(getActivity());
					}

					// GPS is only prompted for, not required, before the services start.
					startBackgroundLocationService();
					startBackgroundShakeService();
					// The link share button reads this UID to build the shared URL.
					UILApplication.putString(getActivity(), "CurrentTripUID",
							resp.getTripUID());
					TextView driver_name = (TextView) getActivity()
							.findViewById(R.id.driver_name);

					if (StringUtils.isNotBlank(resp.getDriverName())) {
						driver_name.setText(resp.getDriverName().toUpperCase());
					}
					TextView vehicleNumber = (TextView) getActivity()
							.findViewById(R.id.vehicle_number);
					vehicleNumber.setText(resp.getVehicleNumber());

					// Final so the click listener can capture it; unlike the reload handler, no
					// listener is added to the profile section here.
					final String fdriverId = resp.getDriverId();
					CircularImageView driver_image = (CircularImageView) getActivity()
							.findViewById(R.id.driver_profie_image);
					if (driver_image != null) {
						if (StringUtils.isNotBlank(resp
								.getDriverProfileImage())) {
							mLoader.DisplayImage(resp.getDriverProfileImage(),
									driver_image);
						}
						driver_image
								.setOnClickListener(new View.OnClickListener() {
									public void onClick(View v) {
										Intent intent = new Intent(
												getActivity(),
												DriverImageActivity.class);
										intent.putExtra("driverId", fdriverId);
										startActivity(intent);
									}
								});
					}

				}
			}

			// Runs after success or failure, so the loading dialog always closes.
			@Override
			public void onFinish() {
				Log.d("Respose", "Done Now");
				if (alertDialog != null) {
					alertDialog.dismiss();
				}
			}

			// Shows the failure toast only; unlike the reload path, no login alert is shown.
			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				// Read through the application context: the user may have left this screen.
				regiterationResult(UILApplication.getAppContext().getString(R.string.request_fail_message));
				if (alertDialog != null) {
					alertDialog.dismiss();
				}
			}
		};
	}

	/**
	 * Starts LocationService only when the static flag says it is not yet running, then sets the
	 * flag.
	 */
	private void startBackgroundLocationService() {
		Intent locationService = new Intent(getActivity(), LocationService.class);
		if (!locationServiceStartFlag) {
			locationServiceStartFlag = true;
			getActivity().startService(locationService);
		}
	}

	/**
	 * Stops the service only when the flag says this fragment started it.
	 */
	private void stopBackgroundLocationService() {
		Intent locationService = new Intent(getActivity(), LocationService.class);
		if (locationServiceStartFlag) {
			locationServiceStartFlag = false;
			getActivity().stopService(locationService);
		}
	}

	/**
	 * The flag is set even when the user's setting is off, so the "disabled" toast shows once
	 * until stopBackgroundShakeService resets it.
	 */
	private void startBackgroundShakeService() {
		if (!shakerServiceStartFlag) {
			shakerServiceStartFlag = true;
			// The "ShakerServiceSetting" preference decides whether the service actually starts.
			Boolean shakerServiceSetting = UILApplication.getBoolean(
					getActivity(), "ShakerServiceSetting");
			if (shakerServiceSetting) {
				Intent shakeService = new Intent(getActivity(),
						ShakerService.class);
				getActivity().startService(shakeService);
				Toast.makeText(getActivity(), "Shaker service started",
						Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(
						getActivity(),
						"Shaker service is disabled. Please put it ON from settings page.",
						Toast.LENGTH_LONG).show();
			}
		}
	}

	/**
	 * Resets the flag and sends the stop request only if the flag was set.
	 */
	private void stopBackgroundShakeService() {
		if (shakerServiceStartFlag) {
			shakerServiceStartFlag = false;
			Intent shakeService = new Intent(getActivity(), ShakerService.class);
			getActivity().stopService(shakeService);
		}

	}

	/**
	 * Connecting leads to onConnected or onConnectionFailed on this fragment.
	 */
	@Override
	public void onStart() {
		super.onStart();
		if (mGoogleApiClient != null) {
			mGoogleApiClient.connect();
		}
	}

	/**
	 * On the first start the client is still connecting, so updates begin in onConnected; this
	 * path covers returning to an already connected client.
	 */
	@Override
	public void onResume() {
		super.onResume();

		// The result is ignored, but the check may still show the Play services dialog or finish
		// the activity.
		checkPlayServices();
		if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
			startLocationUpdates();
		}

	}

	/**
	 * Disconnecting when the screen stops also ends the fused updates requested by this fragment.
	 */
	@Override
	public void onStop() {
		super.onStop();
		if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
			mGoogleApiClient.disconnect();
		}
	}

	/**
	 * Nothing is released on pause; updates continue until onStop.
	 */
	@Override
	public void onPause() {
		super.onPause();

	}

	/**
	 * The map argument is not kept; later drawing goes through mapfragment.getMap().
	 */
	@Override
	public void onMapReady(GoogleMap map) {
		// For a trip already STARTED, the ongoing trip is fetched with the stored id, which
		// replaces the field.
		if (activeTripStatus(getActivity())) {
			tripId = UILApplication.getString(getActivity(), "UserTripId");
			TripService ts = new TripService();
			ts.onGoingTrip(getActivity(), tripId, false,
					ongoingTripResponseHandler());
		}
	}

	/**
	 * Shows the given message as a short toast through the application context, and does nothing
	 * if that context is null.
	 */
	public void regiterationResult(String response) {
		if (UILApplication.getAppContext() != null) {
			Toast.makeText(UILApplication.getAppContext(), response,
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Method to display the location on UI
	 * */
	private void displayLocation() {
		// Reads the fused provider's last known fix rather than the location passed to
		// onLocationChanged.
		mLastLocation = LocationServices.FusedLocationApi
				.getLastLocation(mGoogleApiClient);

		// With no fix available, nothing is drawn or sent.
		if (mLastLocation != null) {
			double latitude = mLastLocation.getLatitude();
			double longitude = mLastLocation.getLongitude();
			final LatLng latlng = new LatLng(latitude, longitude);
			CameraPosition cameraPosition = new CameraPosition.Builder()
					.target(new LatLng(latitude, longitude)).zoom(12).build();
			mapfragment.getMap().animateCamera(
					CameraUpdateFactory.newCameraPosition(cameraPosition));

			// Clearing the list does not remove markers already on the map; only the new marker is
			// tracked.
			markerList.clear();

			// The marker's title is the formatted current time and its snippet the formatted
			// current date.
			MarkerOptions userIndicator = new MarkerOptions().position(latlng)
					.title(Utility.formatTime(new Date()))
					.snippet(Utility.formatDate(new Date()));
			userIndicator.icon(BitmapDescriptorFactory
					.fromResource(R.drawable.locdot));
			Marker marker = mapfragment.getMap().addMarker(userIndicator);

			markerList.add(marker);

			// While "LocationTrackingStarte" is set, fixes are only drawn; when it is not set,
			// each fix is also stored and uploaded here.
			Boolean locationTrackingStarted = UILApplication.getBoolean(
					getActivity(), "LocationTrackingStarte");
			if (!locationTrackingStarted) {
				// Stored as "latitude,longitude"; for example, 12.5 and 77.25 give "12.5,77.25".
				UILApplication.putString(getActivity(), "LastKnownLocation",
						new StringBuilder().append(latitude).append(",")
								.append(longitude).toString());
				LocationDataService lds = new LocationDataService();
				// The point is saved locally first, and the saved record is handed to the upload
				// handler so a successful post can update it.
				LocationData saved = lds.saveUserLocation(getActivity(), tripId, latitude, longitude);

				// Coordinates are sent as strings produced by Double.toString.
				TripService ts = new TripService();
				ts.senduserLocation(getActivity(), tripId,
						Double.toString(latitude), Double.toString(longitude),
						responseHandler(saved));
			}

		}
	}

	/**
	 * On a successful post, marks the given saved location as updated; a failure leaves it as it
	 * was.
	 */
	private AsyncHttpResponseHandler responseHandler(final LocationData saved) {
		return new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(org.json.JSONObject response) {
				// Only a successful post marks the saved location as updated; other pending
				// points wait for their own upload.
				LocationDataService lds = new LocationDataService();
				lds.updateLocationData(UILApplication.getAppContext(), saved);
			}

			@Override
			public void onFinish() {
				Log.d("Respose", "Done Now");
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
			}
		};
	}

	/**
	 * Creating google api client object
	 * */
	protected synchronized void buildGoogleApiClient() {
		// Registers this fragment for connection callbacks and failures, with only the location
		// API added.
		mGoogleApiClient = new GoogleApiClient.Builder(getActivity())
				.addConnectionCallbacks(this)
				.addOnConnectionFailedListener(this).addApi(LocationServices.API)
				.build();
	}

	/**
	 * Creating location request object
	 * */
	protected void createLocationRequest() {
		// With these values, the request asks for high-accuracy fixes about every 60 s, no faster
		// than every 30 s, and only after at least 200 m of movement.
		mLocationRequest = new LocationRequest();
		mLocationRequest.setInterval(UPDATE_INTERVAL);
		mLocationRequest.setFastestInterval(FATEST_INTERVAL);
		mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
		mLocationRequest.setSmallestDisplacement(DISPLACEMENT);
	}

	/**
	 * Method to verify google play services on the device
	 * */
	private boolean checkPlayServices() {
		// Any result other than SUCCESS returns false: a recoverable error shows Google's
		// resolution dialog, and any other error shows a toast and finishes the activity.
		int resultCode = GooglePlayServicesUtil
				.isGooglePlayServicesAvailable(getActivity());
		if (resultCode != ConnectionResult.SUCCESS) {
			if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
				GooglePlayServicesUtil.getErrorDialog(resultCode,
						getActivity(), PLAY_SERVICES_RESOLUTION_REQUEST)
						.show();
			} else {
				// The application context is used for the toast because the activity is finished
				// right after.
				Toast.makeText(UILApplication.getAppContext(),
						"This device is not supported.", Toast.LENGTH_LONG)
						.show();
				getActivity().finish();
			}
			return false;
		}
		return true;
	}

	/**
	 * Starting the location updates
	 * */
	protected void startLocationUpdates() {
		// Needs a connected client and a non-null request; the callers only run it from
		// onConnected or after checking isConnected.
		LocationServices.FusedLocationApi.requestLocationUpdates(
				mGoogleApiClient, mLocationRequest, this);

	}

	/**
	 * Stopping location updates
	 */
	protected void stopLocationUpdates() {
		// Removes this fragment as the listener; it is called only when a non-personal trip
		// finishes.
		LocationServices.FusedLocationApi.removeLocationUpdates(
				mGoogleApiClient, this);
	}

	/**
	 * A failed connection is only logged; no location updates start.
	 */
	@Override
	public void onConnectionFailed(ConnectionResult result) {
		Log.i(TAG, "Connection failed: ConnectionResult.getErrorCode() = "
				+ result.getErrorCode());
	}

	/**
	 * The last known fix is shown first, so the map has a position before the first periodic
	 * update arrives.
	 */
	@Override
	public void onConnected(Bundle connectionHint) {
		// Once connected with google api, get the location
		displayLocation();
		startLocationUpdates();
	}

	@Override
	public void onConnectionSuspended(int cause) {
		// A suspended connection is reconnected immediately, which leads back to onConnected.
		mGoogleApiClient.connect();
	}

	/**
	 * Each fused update calls displayLocation, so every fix may also be saved and uploaded.
	 */
	@Override
	public void onLocationChanged(Location location) {
		// Assign the new location
		mLastLocation = location;
		// Displaying the new location on UI
		displayLocation();
	}

	/**
	 * Accessors for the locationDump field; the reload handler reads its dump into a local
	 * variable, not into this field.
	 */
	public String getLocationDump() {
		return locationDump;
	}

	public void setLocationDump(String locationDump) {
		this.locationDump = locationDump;
	}

}
