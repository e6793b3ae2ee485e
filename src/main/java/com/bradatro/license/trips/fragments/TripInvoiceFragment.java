/*
 * Runs the end-of-trip screen: when the view is ready it asks the server to finish the current
 * trip, and the reply fills in the driver's name and phone and the three report ticks. Ticks the
 * server already reported are shown red and left fixed, while the rest get toggle listeners that
 * write into reportsButtonValue. Picking a rating resets all three rating images, ticks the picked
 * one and keeps its code in submittedRating. The submit button gets its listener only after an
 * accepted finish reply; it sends flags, rating, amount and review, and an accepted reply opens
 * the feedback activity in a cleared task.
 */
package com.bradatro.license.trips.fragments;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bradatro.license.R;
import com.bradatro.license.activity.DashboardActivity;
import com.bradatro.license.activity.TripFeedbackActivity;
import com.bradatro.license.activity.UILApplication;
import com.bradatro.license.trips.dto.TripAction;
import com.bradatro.license.util.StringUtils;
import com.bradatro.license.web.api.json.FinishTripRequest;
import com.bradatro.license.web.api.json.FinishTripResponse;
import com.bradatro.license.web.api.json.ResponseJSON;
import com.bradatro.license.web.api.json.TripFeedbackRequest;
import com.bradatro.license.web.api.json.TripRating;
import com.bradatro.license.web.api.services.TripService;
import com.bradatro.license.web.api.support.ResponseProcessor;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONObject;

public class TripInvoiceFragment extends Fragment {

	// flags set when the server already reported the issue

	private Integer submittedRating = 0;
	/**
	 * Each one turns true in the finish reply handler when the server reports that issue and its
	 * tick is drawn red.
	 */
	private Boolean overspeedingFlag = false, overchargingFlag = false,
			badBehaveFlag = false;
	/**
	 * Holds the most recently created dialog, so the feedback handlers can dismiss the loading
	 * dialog through it.
	 */
	private AlertDialog alertDialog = null;

	/*
	 * Report types whose buttons the user can toggle
	 */
	private Map<Integer, Boolean> reportButtons = new HashMap<Integer, Boolean>();

	/*
	 * Map with report result data by user click
	 */
	private Map<Integer, Boolean> reportsButtonValue = new HashMap<Integer, Boolean>();

	/**
	 * The arguments may carry "tripId", which onViewCreated reads only when no trip id is stored.
	 */
	public static TripInvoiceFragment newInstance(Bundle args) {
		TripInvoiceFragment fragment = new TripInvoiceFragment();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(
				R.layout.fragment_trip_feedback, container, false);
		return rootView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// ADJUST_PAN moves the window instead of resizing it, so the focused amount or review
		// field stays in view above the keyboard.
		getActivity().getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

		Bundle args = getArguments();

		/*
		 * Reading the current trip from storage, falling back to the
		 * arguments
		 */
		String tripId = UILApplication.getString(getActivity(), "UserTripId");
		String tripTypeStr = UILApplication.getString(getActivity(),
				"UserTripType");

		// A stored trip id takes priority; the argument is read only when nothing is stored.
		if (tripId == null && args != null) {
			tripId = args.getString("tripId");
		}

		FinishTripRequest params = new FinishTripRequest();
		params.setTripId(tripId);
		// A blank stored trip type is sent as none. Integer.valueOf throws NumberFormatException
		// if any other stored trip type is not numeric.
		if (StringUtils.isNotBlank(tripTypeStr)) {
			params.setTripType(Integer.valueOf(tripTypeStr));
		}

		TripService service = new TripService();
		// The reply handler sets up the report ticks and the submit button, so nothing can be
		// submitted until this request comes back accepted.
		service.finishTrip(getActivity(), params, finishTripResponseHandler());

		// All three rating images start unselected, and submittedRating stays 0 until one is
		// clicked.
		ratingSelection();

		ImageView badBtn = (ImageView) getActivity().findViewById(
				R.id.bad_feedback);
		// Each rating image passes its own TripRating code, which is also a key in the map built
		// by ratingSelection().
		badBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ratingSelection(TripRating.BAD.getValue());
			}
		});

		ImageView okBtn = (ImageView) getActivity().findViewById(
				R.id.ok_feedback);
		okBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ratingSelection(TripRating.OK.getValue());
			}
		});

		ImageView bestBtn = (ImageView) getActivity().findViewById(
				R.id.best_feedback);
		bestBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ratingSelection(TripRating.GOOD.getValue());
			}
		});

	}

	@Override
	public void onResume() {
		super.onResume();

	}

	/**
	 * Gives true only when both a trip id and a trip state are stored and the state equals
	 * "STARTED" ignoring case. For example, a stored id with state "started" gives true, and a
	 * blank state gives false.
	 */
	private Boolean activeTripStatus(Context context) {
		String tripId = UILApplication.getString(context, "UserTripId");
		String tripState = UILApplication.getString(context, "UserTripState");

		return (StringUtils.isNotBlank(tripId) && StringUtils
				.isNotBlank(tripState)) && tripState.equalsIgnoreCase("STARTED") ? true
				: false;
	}

	/**
	 * Enables user toggling for one report type. Each click flips that type's value in
	 * reportsButtonValue and swaps between the tick and large_tick images. Because the finish
	 * reply stores false for every type it calls this for, the first click sets true and shows
	 * large_tick, and a second click sets false again.
	 */
	private void makeReportButtonClickable(Integer reportType) {
		reportButtons.put(reportType, true);

		final Integer reportTypeValue = reportType;
		final ImageView reportButton = (ImageView) getActivity().findViewById(
				getReportImageId(reportType));

		if (reportButton != null) {
			reportButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (reportButtons.containsKey(reportTypeValue)) {

						// A missing value counts as false, so the click turns the report on.
						if (reportsButtonValue.get(reportTypeValue) != null
								&& reportsButtonValue.get(reportTypeValue)) {

							reportButton.setImageResource(R.drawable.tick);

							// Report Data for server sumbission

							reportsButtonValue.put(reportTypeValue, false);

						} else {

							reportButton.setImageResource(R.drawable.large_tick);

							// Report Data for server sumbission

							reportsButtonValue.put(reportTypeValue, true);
						}
					}
				}
			});
		}

	}

	/**
	 * Maps each of the three report keys to its tick view id, and any other key to 0.
	 */
	private Integer getReportImageId(Integer reportType) {

		return reportType == TripAction.OVERSPEEDING.getKey() ? R.id.overspeeding_tick
				: (reportType == TripAction.OVERCHARGING.getKey() ? R.id.over_charge_tick
						: (reportType == TripAction.BAD_BEHAVE.getKey() ? R.id.bad_behave_tick
								: 0));
	}

	/**
	 * Resets all rating images and returns them keyed by rating code.
	 */
	private Map<Integer, ImageView> ratingSelection() {

		Map<Integer, ImageView> ratings = new HashMap<Integer, ImageView>();

		/*
		 * Getting Element Reference
		 */
		ImageView badBtn = (ImageView) getActivity().findViewById(
				R.id.bad_feedback);
		badBtn.setImageResource(R.drawable.bad);

		ImageView okBtn = (ImageView) getActivity().findViewById(
				R.id.ok_feedback);
		okBtn.setImageResource(R.drawable.ok);

		ImageView bestBtn = (ImageView) getActivity().findViewById(
				R.id.best_feedback);
		bestBtn.setImageResource(R.drawable.best);

		// The keys are the same TripRating codes the click listeners pass, so
		// ratingSelection(Integer) finds the clicked view here.
		ratings.put(TripRating.BAD.getValue(), badBtn);
		ratings.put(TripRating.OK.getValue(), okBtn);
		ratings.put(TripRating.GOOD.getValue(), bestBtn);

		return ratings;
	}

	/**
	 * Resets every image before ticking the chosen one, so only one rating shows large_tick. For
	 * example, clicking OK and then BAD leaves only BAD ticked and submittedRating holding BAD's
	 * value.
	 */
	private void ratingSelection(Integer ratingCode) {

		Map<Integer, ImageView> ratings = ratingSelection();

		/*
		 * Selecting impacted rating View element
		 */
		ratings.get(ratingCode).setImageResource(R.drawable.large_tick);

		submittedRating = ratingCode;
	}

	private AsyncHttpResponseHandler finishTripResponseHandler() {
		return new JsonHttpResponseHandler() {

			// A failed request leaves the submit button without a listener, so the user is told.
			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				Toast.makeText(UILApplication.getAppContext(),
						R.string.request_fail_message, Toast.LENGTH_SHORT).show();
			}

			// Acts only when the response code is "1" and the fragment is still attached;
			// otherwise the screen stays as it is and the submit button gets no listener.
			public void onSuccess(JSONObject response) {

				ResponseJSON<FinishTripResponse> responseJSON = ResponseProcessor
						.parseJSONResponseObject(response);

				if (responseJSON.getResponseCode().equalsIgnoreCase("1")) {

					if (getActivity() != null) {

						final FinishTripResponse resp = responseJSON
								.getResponseObj();

						/*
						 * Removing current running trip from storage
						 */
						UILApplication.removeKey(getActivity(), "UserTripId");
						// After these removals activeTripStatus gives false, and a later
						// onViewCreated falls back to the "tripId" argument.
						UILApplication.removeKey(getActivity(),
								"UserTripState");
						UILApplication
								.removeKey(getActivity(), "UserTripType");
						UILApplication.removeKey(getActivity(),
								"LocationTrackingStarte");
						UILApplication.removeKey(getActivity(),
								"LastKnownLocation");

						TextView driverName = (TextView) getActivity()
								.findViewById(R.id.driver_name);
						driverName.setText(resp.getDriverName());

						TextView driverPhone = (TextView) getActivity()
								.findViewById(R.id.driver_phone_number);
						driverPhone.setText(resp.getDriverPhone());

						final String ftripId = resp.getTripId();

						// A reported issue is drawn red and gets no toggle, so the true value
						// stored below is sent unchanged on submit.
						if (resp.getOverspeeding()) {
							ImageView overspeed = (ImageView) getActivity()
									.findViewById(R.id.overspeeding_tick);
							overspeed.setImageResource(R.drawable.red_tick);
							overspeedingFlag = true;
						} else {
							makeReportButtonClickable(TripAction.OVERSPEEDING
									.getKey());
						}
						// Sets the starting value for the toggle; the submit listener reads these
						// three entries.
						reportsButtonValue.put(TripAction.OVERSPEEDING.getKey(),
								resp.getOverspeeding());

						if (resp.getOvercharging()) {
							ImageView overchage = (ImageView) getActivity()
									.findViewById(R.id.over_charge_tick);
							overchage.setImageResource(R.drawable.red_tick);

							overchargingFlag = true;
						} else {
							makeReportButtonClickable(TripAction.OVERCHARGING
									.getKey());
						}

						reportsButtonValue.put(
								TripAction.OVERCHARGING.getKey(),
								resp.getOvercharging());

						if (resp.getBadBehaviour()) {
							ImageView badbehave = (ImageView) getActivity()
									.findViewById(R.id.bad_behave_tick);
							badbehave.setImageResource(R.drawable.red_tick);

							badBehaveFlag = true;

						} else {
							makeReportButtonClickable(TripAction.BAD_BEHAVE
									.getKey());
						}

						reportsButtonValue.put(
								TripAction.BAD_BEHAVE.getKey(),
								resp.getBadBehaviour());

						Button submit_review = (Button) getActivity()
								.findViewById(R.id.submit_feedback_btn);
						// The trip id for the feedback comes from this reply (ftripId), not from
						// storage, because the stored keys have just been removed.
						submit_review
								.setOnClickListener(new View.OnClickListener() {

									@Override
									public void onClick(View v) {

										// Shown before the request and kept in alertDialog, so the
										// reply handlers can dismiss it.
										showLoadingAlert();

										// A new request is built on each click from the current
										// toggles and rating. submittedRating is sent as 0 if no
										// rating image was clicked.
										TripFeedbackRequest req = new TripFeedbackRequest();

										/*
										 * Submitting User driving behavior
										 * report to server
										 */
										req.setOvercharging(reportsButtonValue
												.get(TripAction.OVERCHARGING
														.getKey()));
										req.setOverspeeding(reportsButtonValue
												.get(TripAction.OVERSPEEDING
														.getKey()));
										req.setBehaviour(reportsButtonValue
												.get(TripAction.BAD_BEHAVE
														.getKey()));

										// Setting rating value
										req.setRating(submittedRating);

										// Setting trip id
										req.setTripId(ftripId);

										TextView amountPaid = (TextView) getActivity()
												.findViewById(
														R.id.amount_paid);

										TextView driver_review = (TextView) getActivity()
												.findViewById(
														R.id.driver_review);

										// amount_paid is sent only when not blank. Double.valueOf
										// turns "12.50" into 12.5; for text like "12,5" nothing is
										// sent and the user is asked for the amount again.
										if (amountPaid != null
												&& amountPaid.getText() != null
												&& StringUtils
														.isNotBlank(amountPaid
																.getText()
																.toString())) {
											try {
												req.setAmountPaid(Double
														.valueOf(amountPaid
																.getText()
																.toString()));
											} catch (NumberFormatException e) {
												// No request will be sent, so the loading dialog
												// shown at the start of this click is closed here.
												alertDialog.dismiss();
												Toast.makeText(getActivity(),
														"Please enter a valid amount paid.",
														Toast.LENGTH_SHORT).show();
												return;
											}
										}

										// The review text is attached only when it is not blank;
										// otherwise the message field is left unset.
										if (driver_review != null
												&& driver_review.getText() != null
												&& StringUtils
														.isNotBlank(driver_review
																.getText()
																.toString())) {
											req.setMessage(driver_review
													.getText().toString());
										}

										TripService ts = new TripService();
										// The handler keeps the trip id so that the next screen
										// can receive it.
										ts.tripFeedback(getActivity(), req,
												submitFeedbackHandler(ftripId));
									}

									private AsyncHttpResponseHandler submitFeedbackHandler(
											final String fTripId) {

										return new JsonHttpResponseHandler() {

											@Override
											public void onFailure(int statusCode,
													Header[] headers, byte[] responseBody,
													Throwable error) {
												// Closes the loading dialog if one was created, then
												// shows a failure toast; the submit listener stays
												// in place, so the user can tap again.
												if (alertDialog != null)
													alertDialog.dismiss();
												Toast.makeText(UILApplication.getAppContext(),
														R.string.request_fail_message,
														Toast.LENGTH_SHORT).show();
											}

											public void onSuccess(
													JSONObject response) {

												if (getActivity() != null) {

													if (alertDialog != null)
														alertDialog.dismiss();

													// A refused feedback is not saved, so the user stays
													// here to send it again.
													if (!ResponseProcessor.parseJSONResponseObject(response)
															.getResponseCode().equalsIgnoreCase("1")) {
														Toast.makeText(getActivity(),
																R.string.request_fail_message,
																Toast.LENGTH_SHORT).show();
														return;
													}

													// The trip id is passed as "tripId" to the feedback
													// activity.
													Bundle bundle = new Bundle();
													bundle.putString("tripId",
															fTripId);

													Intent intent = new Intent(
															getActivity(),
															TripFeedbackActivity.class);
													// NEW_TASK with CLEAR_TASK starts a fresh task, so
													// pressing back does not return to this screen.
													intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
															| Intent.FLAG_ACTIVITY_CLEAR_TASK);
													intent.putExtras(bundle);
													getActivity()
															.startActivity(
																	intent);
												}
											}
										};
									}

									// Builds a cancelable thank-you dialog whose positive button
									// opens the dashboard in a cleared task. Showing it replaces
									// whatever dialog alertDialog held.
									private void showThanksAlert() {

										AlertDialog.Builder builder = new AlertDialog.Builder(
												getActivity());

										// Get the layout inflater
										LayoutInflater inflater = getActivity()
												.getLayoutInflater();

										// Inflate and set the layout for the
										// dialog
										// Pass null as the parent view because
										// its going in the dialog layout
										builder.setView(inflater.inflate(
												R.layout.dialog_thank_you, null));
										builder.setCancelable(true);
										builder.setPositiveButton(
												R.string.dashboard,
												new DialogInterface.OnClickListener() {
													public void onClick(
															DialogInterface dialog,
															int id) {
														Intent intent = new Intent(
																getActivity(),
																DashboardActivity.class);
														intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
																| Intent.FLAG_ACTIVITY_CLEAR_TASK);
														startActivity(intent);
													}
												});

										alertDialog = builder.create();
										alertDialog.show();
									}

									// Shows a cancelable loading dialog and keeps it in
									// alertDialog, replacing any earlier dialog. Only the latest
									// one can be closed by the handlers.
									private void showLoadingAlert() {

										AlertDialog.Builder builder = new AlertDialog.Builder(
												getActivity());

										// Get the layout inflater
										LayoutInflater inflater = getActivity()
												.getLayoutInflater();

										// Inflate and set the layout for the
										// dialog
										// Pass null as the parent view because
										// its going in the dialog layout
										builder.setView(inflater.inflate(
												R.layout.dialog_loading, null));
										builder.setCancelable(true);

										alertDialog = builder.create();
										alertDialog.show();
									}
								});

					}
				}
			}
		};
	}
}
