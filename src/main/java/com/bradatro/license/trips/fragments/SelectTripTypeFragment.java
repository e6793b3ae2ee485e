/*
 * Lets the user pick a transport mode and begins a trip for it. Cab and auto rickshaw only record
 * the chosen type and open the vehicle search screen. Bus, car, motor bike, biking and walking ask
 * the server to start a trip. On a success code the trip is saved locally and in stored strings
 * before the trip detail screen opens in a new task. One alertDialog field is shared by the
 * loading and confirmation dialogs, so the dialog shown last is the one later dismissed, and an
 * image picker result is collected into a static list of file paths.
 */
package com.bradatro.license.trips.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bradatro.license.R;
import com.bradatro.license.SearchVehicleActivity;
import com.bradatro.license.activity.FriendManagerActivity;
import com.bradatro.license.activity.UILApplication;
import com.bradatro.license.data.model.TripStatus;
import com.bradatro.license.data.model.UserTrip;
import com.bradatro.license.services.UploadFileService;
import com.bradatro.license.system.services.UserTripDataService;
import com.bradatro.license.util.StringUtils;
import com.bradatro.license.util.Utility;
import com.bradatro.license.web.api.json.PersonalTripRequest;
import com.bradatro.license.web.api.json.PersonalTripResponse;
import com.bradatro.license.web.api.json.RegistrationImageResponse;
import com.bradatro.license.web.api.json.ResponseJSON;
import com.bradatro.license.web.api.json.TripType;
import com.bradatro.license.web.api.services.TripService;
import com.bradatro.license.web.api.support.ResponseProcessor;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

public class SelectTripTypeFragment extends Fragment {

	private static final int RESULT_IMAGE_PICKER = 9000;
	
	public static final String TAG = SelectTripTypeFragment.class.getSimpleName();
	
	/**
	 * Static, so the paths picked in onActivityResult outlive this fragment instance and are
	 * shared by every instance; null until a picker result arrives.
	 */
	private static List<String> selectedImages = null;

	/**
	 * Holds the most recently shown dialog; each show method overwrites it, and the lifecycle and
	 * response callbacks dismiss whatever it holds at that moment.
	 */
	AlertDialog alertDialog;

	/**
	 * Attaches args as the fragment arguments, so they survive the framework recreating the
	 * fragment.
	 */
	public static SelectTripTypeFragment newInstance(Bundle args) {
		SelectTripTypeFragment fragment = new SelectTripTypeFragment();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View rootView = inflater.inflate(R.layout.fragment_select_trip_type,
				container, false);
			// Shown before the view exists; onViewCreated dismisses it once the click listeners
			// are wired.
			showLoadingAlert();

		return rootView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// Looked up through the activity rather than view, so these ids are searched in the whole
		// activity hierarchy.
		LinearLayout llcab = (LinearLayout) getActivity().findViewById(R.id.llcab);
		llcab.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startTrip(TripType.CAB.getValue());
			}
		});

		LinearLayout llauto = (LinearLayout) getActivity().findViewById(R.id.llauto);
		llauto.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startTrip(TripType.AUTO_RICKSHAW.getValue());
			}
		});

		LinearLayout llbus = (LinearLayout) getActivity().findViewById(R.id.llbus);
		llbus.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startPersonalTrip(TripType.BUS.getValue());
			}
		});

		LinearLayout llcar = (LinearLayout) getActivity().findViewById(R.id.llcar);
		llcar.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startPersonalTrip(TripType.PERSONAL_CAR.getValue());
			}
		});

		LinearLayout llmotorbike = (LinearLayout) getActivity().findViewById(
				R.id.llmotorbike);
		llmotorbike.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startPersonalTrip(TripType.MOTOR_BIKE.getValue());
			}
		});
		
		LinearLayout llbike = (LinearLayout) getActivity().findViewById(R.id.llbike);
		llbike.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startPersonalTrip(TripType.BIKING.getValue());
			}
		});
		
		LinearLayout llwalk = (LinearLayout) getActivity().findViewById(R.id.llwalk);
		llwalk.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startPersonalTrip(TripType.WALKING.getValue());
			}
		});
		
		// Closes the loading dialog opened in onCreateView; the null check covers the case where
		// no dialog was created.
		if (alertDialog != null)
		alertDialog.dismiss();
	}

	private void startPersonalTrip(Integer tripType) {
		showPersonalTripConfirmationAlert(tripType);
	}

	private void startTrip(Integer tripType) {

		showTripConfirmationAlert(tripType);
	}

	/**
	 * Nothing is sent to the server here; proceeding only records the type and hands off to
	 * SearchVehicleActivity.
	 */
	private void showTripConfirmationAlert(Integer tripType) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		View myView = getActivity().getLayoutInflater().inflate(
				R.layout.dialog_confirm_trip_type, null);
		builder.setView(myView);
		ImageView tripTypeImg = (ImageView) myView.findViewById(R.id.triptype_img);
		if (tripTypeImg != null) {
			tripTypeImg.setImageResource(TripType.getImage(tripType));
		}
		builder.setCancelable(true);
		// Either button closes the dialog; the manage-contact choice opens FriendManagerActivity
		// without starting a trip.
		builder.setNegativeButton(R.string.manage_contact,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						Intent intent = new Intent(getActivity(), FriendManagerActivity.class);
						getActivity().startActivity(intent);
					}
				}).setPositiveButton(R.string.proceed,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// Stored as a decimal string, e.g. a type value of 3 is saved as "3"; the
						// personal trip path writes the same key from the server response.
						UILApplication.putString(getActivity(), "UserTripType", "" +String.valueOf(tripType) );
						Intent intent = new Intent(getActivity(), SearchVehicleActivity.class);
						getActivity().startActivity(intent);

					}
				});
		alertDialog = builder.create();
		alertDialog.show();
	}

	private void showPersonalTripConfirmationAlert(Integer tripType) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		View myView = getActivity().getLayoutInflater().inflate(
				R.layout.dialog_confirm_personal_trip_type, null);
		builder.setView(myView);
		TextView infoText = (TextView) myView.findViewById(R.id.info_text);
		ImageView tripTypeImg = (ImageView) myView.findViewById(R.id.triptype_img);
		if (infoText != null) {
			infoText.setText(getString(R.string.confirm_personal_trip));
		}
		if (tripTypeImg != null) {
			tripTypeImg.setImageResource(TripType.getImage(tripType));
		}
		builder.setCancelable(true);
		builder.setNegativeButton(R.string.manage_contact,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						Intent intent = new Intent(getActivity(), FriendManagerActivity.class);
						getActivity().startActivity(intent);
					}
				}).setPositiveButton(R.string.start_trip,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// The confirmation dialog is already closing, so replacing alertDialog
						// with the loading dialog lets the response handler's onFinish dismiss it
						// when the request ends.
						showLoadingAlert();
						PersonalTripRequest req = new PersonalTripRequest();
						req.setTripType(tripType);
						TripService ts = new TripService();
						// Only the trip type is set on the request; the reply is handled
						// asynchronously by responseHandler.
						ts.startPersonalTrip(getActivity(), req, responseHandler());
					}
				});
		
		alertDialog = builder.create();
		alertDialog.show();
	}

	/**
	 * Builds the callback for the personal trip start request: onSuccess stores state and
	 * navigates, while onFinish and onFailure close the loading dialog.
	 */
	private AsyncHttpResponseHandler responseHandler() {
		return new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(JSONObject response) {
				// The response can arrive after the fragment has left its activity; then nothing
				// is stored or launched.
				if (getActivity() !=null) {
				ResponseJSON<PersonalTripResponse> responseJSON = ResponseProcessor.parseJSONResponseObject(response);
				// Only a response code of "1", case ignored, starts the trip; any other code
				// leaves the user on this screen once onFinish closes the dialog.
				if (responseJSON.getResponseCode().equalsIgnoreCase("1") ) {
					
					PersonalTripResponse resp = responseJSON.getResponseObj();

					// launch trip screen only when trip
					// started on server.
					Bundle bundle = new Bundle();
					String retrivedTripId = resp.getTripId();
					bundle.putString("tripId", retrivedTripId);
					// A local ongoing UserTrip stamped with the current time is recorded only when
					// the id passes isNotBlank; the stored strings and the launch below happen
					// either way.
					if (StringUtils.isNotBlank(retrivedTripId)) {
						UserTripDataService tds = new UserTripDataService();
						UserTrip userTrip =new UserTrip();
						userTrip.setStartTime(new Date());
						userTrip.setStatus(TripStatus.ONGOING.getValue());
						userTrip.setTripId(retrivedTripId);
						userTrip.setTripUID(resp.getTripUID());
						tds.startUserTrip(getActivity(), userTrip);
					}

					// These keys describe the current trip for other screens: its id, a "STARTED"
					// state and the UID from the server.
					UILApplication.putString(getActivity(),
							"UserTripId", retrivedTripId);
					UILApplication.putString(getActivity(),
							"UserTripState", "STARTED");
					UILApplication.putString(getActivity(),
							"CurrentTripUID", resp.getTripUID());
					
					UILApplication.putString(getActivity(), "UserTripType", "" +resp.getTripType() );
					
					// set emergency numbers; with none, no older list survives
					if (Utility
							.validListSize(resp.getDefaultContactNumbers())) {
						// The numbers are joined with commas, e.g. ["111", "222"] becomes
						// "111,222".
						UILApplication.putString(getActivity(),
								"EmergencyContactList",
								TextUtils.join(",",
										resp.getDefaultContactNumbers()));
					} else {
						UILApplication.putString(getActivity(),
								"EmergencyContactList", "");
					}
					
					Intent intent = new Intent(getActivity(), TripDetailActivity.class);
					// Clearing the task means back navigation cannot return to this selection
					// screen; the bundle carries the trip id as "tripId".
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK|Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.putExtras(bundle);
					getActivity().startActivity(intent);
				}
				}
			}
			
			// loopj calls this after both success and failure, so the loading dialog is closed in
			// every case, including after the trip screen was launched.
			@Override
			public void onFinish() {
				Log.d("Respose", "Done Now");
				if (alertDialog !=null)
					alertDialog.dismiss();
			}

			// Closes the dialog on a failed request without telling the user or retrying.
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				if (alertDialog !=null)
					alertDialog.dismiss();
			}
		};
	}
	
	/**
	 * On success opens SelectDriverActivity in a new, cleared task and passes secCode as the
	 * "securityCode" extra; the navigation does not depend on the response code.
	 */
	private AsyncHttpResponseHandler uploadImageResponseHandler(final String secCode) {
		return new JsonHttpResponseHandler() {
			
			@Override
			public void onSuccess(JSONObject response) {
				ResponseJSON<RegistrationImageResponse> responseJSON = ResponseProcessor.parseJSONResponseObject(response);
				RegistrationImageResponse responseObj = responseJSON.getResponseObj();
				Bundle bundle = new Bundle();
				bundle.putString("securityCode", secCode);
				Intent intent = new Intent(getActivity(), SelectDriverActivity.class);
				intent.putExtras(bundle);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK|Intent.FLAG_ACTIVITY_NEW_TASK);
				getActivity().startActivity(intent);
			}
		};
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		Log.d(TAG, "RequestCode: " + requestCode + "  ResultCode: " + resultCode);
		switch (requestCode) {
		// Handles only the picker request code; all other codes go to the superclass.
		case RESULT_IMAGE_PICKER:
			if (resultCode == Activity.RESULT_OK) {
				Uri[] uris = null;
				// The picker returns its results as a Parcelable array under "TAG_IMAGE_URI";
				// System.arraycopy throws ArrayStoreException if any element is not a Uri.
				Parcelable[] parcelableUris = data.getParcelableArrayExtra("TAG_IMAGE_URI");

				// Java doesn't allow array casting, this is a little hack
				uris = new Uri[parcelableUris.length];
				System.arraycopy(parcelableUris, 0, uris, 0, parcelableUris.length);
				
				UploadFileService ufs = new UploadFileService();
				
				List<String> imgURLs = new ArrayList<String>();
				if (uris!=null && uris.length >0) {
					for(Uri uri: uris) {
						// Keeps only the path part of each URI, so a picked image is remembered by
						// its path string rather than its full URI.
						imgURLs.add(uri.getPath());
					}
				}
				// Replaces any earlier selection; an empty result stores an empty list rather than
				// null.
				selectedImages = imgURLs;
			}
			break;
		default:
			super.onActivityResult(requestCode, resultCode, data);
			break;
		}
	}
	
	/**
	 * The loading indicator is cancelable, so the user can dismiss it with back while a request is
	 * pending.
	 */
	private void showLoadingAlert() {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		View myView = getActivity().getLayoutInflater().inflate(
				R.layout.dialog_loading, null);
		builder.setView(myView);
		builder.setCancelable(true);
		alertDialog = builder.create();
		alertDialog.show();
	}
}
