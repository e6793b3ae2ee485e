/*
 * Shows the people linked to one trip in a staggered grid and lets the user add, invite, mark and
 * remove them. The trip id comes from the fragment arguments, and a subscriber fetch fills the
 * grid through tripSubscribersResponseHandler, which also saves the emergency contacts' numbers.
 * Picking a phone contact sends an add request, and a success code triggers a new fetch. Tapping a
 * grid item fetches that contact's details, builds a list of allowed actions, and sends the chosen
 * one to TripService. Every successful action fetches the list again. The field alertDialog holds
 * whichever dialog was shown last, and each request handler dismisses it.
 */
package com.bradatro.license.trips.fragments;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.bradatro.license.R;
import com.bradatro.license.activity.UILApplication;
import com.bradatro.license.system.services.ContactDTO;
import com.bradatro.license.system.services.ContactService;
import com.bradatro.license.trips.adapters.FriendListAdapter;
import com.bradatro.license.trips.dto.EditContactOption;
import com.bradatro.license.util.Utility;
import com.bradatro.license.web.api.json.AddFriendResponse;
import com.bradatro.license.web.api.json.FriendDTO;
import com.bradatro.license.web.api.json.FriendDetailRequest;
import com.bradatro.license.web.api.json.ResponseJSON;
import com.bradatro.license.web.api.json.UpdateContactRequest;
import com.bradatro.license.web.api.json.UserFriendResponse;
import com.bradatro.license.web.api.services.TripService;
import com.bradatro.license.web.api.support.ResponseProcessor;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.selretro.library.views.StaggeredGridView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

public class TripSubscriberFragment extends Fragment {

	private static final String TAG = TripSubscriberFragment.class
			.getSimpleName();
	FriendListAdapter friendListAdapter = null;
	/**
	 * Replaced by each successful subscriber fetch. It can become null when the reply carries no
	 * response object.
	 */
	List<FriendDTO> friends = new ArrayList<FriendDTO>();
	StaggeredGridView gridView = null;

	/**
	 * Shared by the loading, no-number and no-app dialogs. Each show replaces the reference, so a
	 * later dismiss closes only the newest one.
	 */
	private AlertDialog alertDialog;
	AlertDialog chooseContactDialog;

	public static TripSubscriberFragment newInstance(Bundle args) {
		TripSubscriberFragment fragment = new TripSubscriberFragment();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_friend_list,
				container, false);

		return rootView;
	}

	/**
	 * Set from the "tripId" argument in onViewCreated. onActivityResult and markEmergencyContact
	 * read it later.
	 */
	String tripId;

	private Uri uriContact;

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {

		super.onViewCreated(view, savedInstanceState);

		// The loading dialog stays up until the subscriber handler's onSuccess, onFinish or
		// onFailure dismisses it.
		showLoadingAlert();
		tripId = getArguments().getString("tripId");
		TripService tripService = new TripService();
		tripService.getTripSuscribers(getActivity(), tripId,
				tripSubscribersResponseHandler(tripId));
		// The add-contact row is looked up in the activity's view hierarchy, not in rootView. The
		// layout that holds it must therefore be attached before this runs.
		LinearLayout addContacts = (LinearLayout) getActivity().findViewById(
				R.id.add_contact_cont);

		addContacts.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Perform action on click
				Intent intent = new Intent(Intent.ACTION_PICK,
						ContactsContract.Contacts.CONTENT_URI);
				// The picker result comes back to onActivityResult under request code
				// PICK_CONTACT.
				startActivityForResult(intent, PICK_CONTACT);
			}
		});

	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// A dialog still showing goes with the view, so it does not leak its window.
		if (alertDialog != null)
			alertDialog.dismiss();
	}

	/**
	 * Request code for the contact picker. onActivityResult matches it, and getPickContact exposes
	 * it.
	 */
	private final static int PICK_CONTACT = 1;

	@Override
	public void onActivityResult(int reqCode, int resultCode, Intent data) {
		super.onActivityResult(reqCode, resultCode, data);

		switch (reqCode) {
		case (PICK_CONTACT):
			// A cancelled pick returns another result code and does nothing.
			if (resultCode == getActivity().RESULT_OK) {
				Log.d(TAG, "Response: " + data.toString());
				uriContact = data.getData();
				ContactService service = new ContactService();
				ContactDTO contactDTO = service.getContact(getActivity()
						.getContentResolver(), uriContact);

				// A contact with no numbers shows an alert, and one with several numbers opens a
				// chooser. For example, numbers ["111"] go straight to addFriend, while
				// ["111","222"] open the chooser first.
				if (contactDTO == null
						|| !Utility.validListSize(contactDTO
								.getContactNumbers())) {
					showNoContactNumberFoundAlert();
				} else if (contactDTO.getContactNumbers().size() > 1) {
					showChooseContactOption(tripId,
							contactDTO.getContactNumbers(), contactDTO);
				} else {
					// The activity can be gone by now, and addFriend needs it as the context.
					if (getActivity() != null) {
						TripService tripService = new TripService();
						tripService.addFriend(getActivity(), tripId, contactDTO
								.getContactNumbers().get(0), contactDTO
								.getName(), contactDTO.getProfileImage(),
								addToContactList(getActivity(), tripId));
					}
				}

			}
			break;
		}
	}

	private void showChooseContactOption(final String ftripId,
			final List<String> contactNumbers, final ContactDTO contactDTO) {

		// The array keeps the list's order, so the clicked index maps straight back to
		// contactNumbers.get(which).
		CharSequence[] charSequences = contactNumbers
				.toArray(new CharSequence[contactNumbers.size()]);
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(
				getString(R.string.select_contact_number_to_add)).setItems(
				charSequences, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {

						if (getActivity() != null) {
							TripService tripService = new TripService();
							tripService.addFriend(getActivity(), ftripId,
									contactNumbers.get(which), contactDTO
											.getName(), contactDTO
											.getProfileImage(),

									addToContactList(getActivity(),
											ftripId));
						}

					}
				});

		chooseContactDialog = builder.create();
		chooseContactDialog.show();

	}

	private void showNoContactNumberFoundAlert() {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

		LayoutInflater inflater = getActivity().getLayoutInflater();
		builder.setTitle("No Contact Number Found");
		builder.setMessage("No contact number associated with this contact. Please recheck.");
		builder.setCancelable(true);

		alertDialog = builder.create();
		alertDialog.show();

	}

	private AsyncHttpResponseHandler tripSubscribersResponseHandler(
			final String tripId) {
		return new JsonHttpResponseHandler() {

			@Override
			public void onSuccess(JSONObject response) {

				if (getActivity() != null) {
					if (alertDialog != null)
						alertDialog.dismiss();
					ResponseJSON<UserFriendResponse> responseJSON = ResponseProcessor
							.parseJSONResponseObject(response);
					UserFriendResponse resp = responseJSON.getResponseObj();
					// A reply without a response object sets friends to null instead of an empty
					// list.
					friends = resp != null ? resp.getFriends() : null;

					// A null or empty list leaves the grid and the adapter as they were. An empty
					// list stores "" as "EmergencyContactList", since no friend is marked; a null
					// one (a reply without its object) leaves the stored list as it was.
					if (friends != null && friends.size() > 0) {
						friendListAdapter = new FriendListAdapter(
								getActivity(), R.id.imageView1, friends);
						friendListAdapter.notifyDataSetChanged();

						// Set Emergency contacts
						List<String> emergoncyContacts = new ArrayList<String>();
						// Emergency-flagged numbers are joined with commas. For example, friends
						// "111" (flagged), "222" (flagged) and "333" (not flagged) store
						// "111,222".
						for (FriendDTO friend : friends) {
							if (friend.getEmergencyContact()) {
								emergoncyContacts.add(friend.getContactNumber());
							}
						}
						if (Utility.validListSize(emergoncyContacts)) {
							UILApplication.putString(getActivity(),
									"EmergencyContactList",
									TextUtils.join(",", emergoncyContacts));
						} else {
							UILApplication.putString(getActivity(),
									"EmergencyContactList", "");
						}
						// Emergency Contact Set
						StaggeredGridView gridView = (StaggeredGridView) getActivity()
								.findViewById(R.id.friends_list);

						// The same margin is used between grid items and as the left and right
						// padding, so outer gaps match inner ones.
						int margin = getResources().getDimensionPixelSize(
								R.dimen.list_marging);

						gridView.setItemMargin(margin);
						gridView.setPadding(margin, 0, margin, 0);

						gridView.setAdapter(friendListAdapter);
						// registers the handler

						final String ftripId = UILApplication.getString(
								getActivity(), "UserTripId");
						// The listener captures this response's adapter, so positions resolve
						// against the list this grid was given.
						final FriendListAdapter finalTripAdapter = friendListAdapter;
						gridView.setOnItemClickListener(new StaggeredGridView.OnItemClickListener() {

							@Override
							public void onItemClick(StaggeredGridView parent,
									View view, int position, long id) {

								FriendDTO dto = finalTripAdapter
										.getItem(position);
								showContactOptions(dto.getContactNumber(),
										ftripId);
							}

						});

					} else if (friends != null) {
						UILApplication.putString(getActivity(),
								"EmergencyContactList", "");
					}
				}
			}

			@Override
			public void onFinish() {
				Log.d("Respose", "Done Now");
				if (alertDialog != null)
					alertDialog.dismiss();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] errorResponse, Throwable e) {
				// The toast uses the application context, so the message can still show if the
				// fragment has detached.
				regiterationResult(UILApplication.getAppContext().getString(
						R.string.request_fail_message));
				if (alertDialog != null)
					alertDialog.dismiss();
			}

		};
	}

	/**
	 * Shows the loading dialog and fetches the contact's details. contactActionResponder then
	 * turns that reply into the action dialog.
	 */
	private void showContactOptions(String contactNumber, String tripId) {
		showLoadingAlert();
		TripService tripService = new TripService();
		FriendDetailRequest request = new FriendDetailRequest();
		request.setContactNumber(contactNumber);
		request.setTripId(tripId);
		tripService.contactDetails(getActivity(), request,
				contactActionResponder(contactNumber, tripId));
	}

	private AsyncHttpResponseHandler contactActionResponder(
			final String contactNumber, final String fTripId) {
		return new JsonHttpResponseHandler() {

			@Override
			public void onSuccess(JSONObject response) {
				ResponseJSON<FriendDTO> responseJSON = ResponseProcessor
						.parseJSONResponseObject(response);
				FriendDTO resp = responseJSON.getResponseObj();

				// The reply is parsed first, but no dialog is built once the fragment has left its
				// activity.
				if (getActivity() == null)
					return;
				List<String> optionList = new ArrayList<String>();
				// The offered actions depend on the contact's flags. For example, installation
				// status 1, known true, default false, shared false and emergency false give
				// MARK_DEFAULT, SHARE_TRIP, EMERGENCY_CONTACT and DELETE_CONTACT. A status of 0 or
				// less offers INVITE_CONTACT plus an emergency option.
				if (resp != null) {
					if (resp.getAppInstallationStatus() > 0) {
						if (resp.getKnownContact()
								&& resp.getDefaultContact()) {
							optionList
									.add(EditContactOption.REMOVE_FROM_DEFAULT
											.optionText());
						} else if (resp.getKnownContact()
								&& !resp.getDefaultContact()) {
							optionList.add(EditContactOption.MARK_DEFAULT
									.optionText());
						}

						else if (resp.getKnownContact()) {
							optionList.add(EditContactOption.MARK_DEFAULT
									.optionText());

						}
						else if (!resp.getKnownContact()) {
							optionList
									.add(EditContactOption.INVITE_CONTACT
											.optionText());
						}

						// Share Trip Options
						if (resp.getSharedTripContact()) {
							optionList.add(EditContactOption.STOP_SHARING
									.optionText());
						} else if (resp.getKnownContact()) {
							optionList.add(EditContactOption.SHARE_TRIP
									.optionText());
						}
					} else {
						optionList.add(EditContactOption.INVITE_CONTACT
								.optionText());
					}

					// Emergency Contact

					if (resp.getEmergencyContact()) {
						optionList.add(EditContactOption.REMOVE_EMERGENCY_CONTACT
								.optionText());
					} else {
						optionList.add(EditContactOption.EMERGENCY_CONTACT
								.optionText());
					}

				} else {
					// With no details at all, the dialog offers only invite and delete, and it is
					// titled with the number.
					optionList.add(EditContactOption.INVITE_CONTACT
							.optionText());
				}

				// Delete is appended last in every case, so it is always the final item.
				optionList.add(EditContactOption.DELETE_CONTACT.optionText());

				if (optionList.size() > 0) {
					CharSequence[] charSequenceItems = optionList
							.toArray(new CharSequence[optionList.size()]);
					// Falls back to the raw number as the title when the server returned no
					// contact object.
					showContactOptionDialog(resp != null ? resp.getFullName() : contactNumber,
							contactNumber, fTripId, charSequenceItems);
				}

			}

			@Override
			public void onFinish() {
				Log.d("Respose", "Done Now");

				if (alertDialog != null)
					alertDialog.dismiss();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] errorResponse, Throwable e) {
				regiterationResult(UILApplication.getAppContext().getString(
						R.string.request_fail_message));
				if (alertDialog != null)
					alertDialog.dismiss();
			}

		};
	}

	private void showContactOptionDialog(String contactName,
			final String contactNumber, final String ftripId,
			final CharSequence[] charSequenceItems) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle("Choose Action For " + contactName).setItems(
				charSequenceItems, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// The option text is mapped back to its action value, so the text shown
						// here must match what EditContactOption.getOptionValue expects.
						Integer action = EditContactOption
								.getOptionValue(charSequenceItems[which]
										.toString());
						contactAction(contactNumber, ftripId, action);

					}
				});

		builder.create();
		builder.show();
	}

	// action codes: 0 invite, 1 mark default, 2 remove default,
	// 3 share trip, 4 stop sharing, 5 delete
	private void contactAction(String contactNumber, String tripId, int action) {
		// A null or empty number ends the call before any request is made.
		if (contactNumber == null || contactNumber.length() <= 0)
			return;
		if (action == EditContactOption.INVITE_CONTACT.optionSelected()) {
			inviteContact(contactNumber);
		} else

		if (action == EditContactOption.MARK_DEFAULT.optionSelected()) {
			markDefault(contactNumber, true, tripId);
		} else

		if (action == EditContactOption.REMOVE_FROM_DEFAULT.optionSelected()) {
			markDefault(contactNumber, false, tripId);
		} else

		if (action == EditContactOption.SHARE_TRIP.optionSelected()) {
			shareTrip(contactNumber, tripId);
		} else

		if (action == EditContactOption.STOP_SHARING.optionSelected()) {
			stopShareTrip(contactNumber, tripId);
		} else if (action == EditContactOption.DELETE_CONTACT.optionSelected()) {
			deleteContact(contactNumber, tripId);
		} else if (action == EditContactOption.EMERGENCY_CONTACT
				.optionSelected().intValue()) {
			markEmergencyContact(contactNumber, true);
		} else if (action == EditContactOption.REMOVE_EMERGENCY_CONTACT
				.optionSelected().intValue()) {
			markEmergencyContact(contactNumber, false);
		}

	}

	/**
	 * Opens the system share sheet with fixed text. The contact's number is not put into the
	 * intent.
	 */
	private void inviteContact(String contactNumber) {

		Intent sendIntent = new Intent();
		sendIntent.setAction(Intent.ACTION_SEND);
		sendIntent
				.putExtra(
						Intent.EXTRA_TEXT,
						"Feeling safe and secure during my commutes off late! All thanks to Pocket Khaki App for being the perfect companion. Download it using - http://goo.gl/FlEpCs");
		sendIntent.setType("text/plain");
		startActivity(sendIntent);
	}

	private void markEmergencyContact(String contactNumber, Boolean mark) {
		TripService tripService = new TripService();
		UpdateContactRequest req = new UpdateContactRequest();
		req.setContactNumber(contactNumber);
		req.setEmergencyContact(mark);
		// Uses the application context and refreshes with the fragment's tripId field, not with
		// any trip id passed into the dialog.
		tripService.markEmergencyContact(getActivity().getApplicationContext(),
				req, responseHandler(tripId));
	}

	private void markDefault(String contactNumber, Boolean value, String tripId) {
		TripService tripService = new TripService();
		UpdateContactRequest params = new UpdateContactRequest();
		params.setContactNumber(contactNumber);
		params.setMarkDefault(value);
		// The request carries the trip id saved under "UserTripId". The refresh afterwards uses
		// the tripId argument.
		params.setTripId(UILApplication.getString(getActivity(),
				"UserTripId"));
		tripService.markDefaultContact(getActivity(), params,
				responseHandler(tripId));
	}

	private void shareTrip(String contactNumber, String tripId) {
		TripService tripService = new TripService();
		UpdateContactRequest req = new UpdateContactRequest();
		req.setContactNumber(contactNumber);
		req.setShareTrip(true);
		req.setTripId(tripId);
		tripService.shareTripWithContact(getActivity(), req,
				responseHandler(tripId));
	}

	private void stopShareTrip(String contactNumber, String tripId) {
		TripService tripService = new TripService();
		UpdateContactRequest req = new UpdateContactRequest();
		req.setContactNumber(contactNumber);
		req.setShareTrip(false);
		req.setTripId(tripId);
		tripService.stopShareTripWithContact(getActivity(), req,
				responseHandler(tripId));
	}

	private void deleteContact(String contactNumber, String tripId) {
		TripService tripService = new TripService();

		tripService.deleteContact(getActivity(), contactNumber,
				responseHandler(tripId));
	}

	/**
	 * Only success is handled: it fetches the subscribers again, which rebuilds the grid. Failures
	 * show nothing.
	 */
	private AsyncHttpResponseHandler responseHandler(final String tripId) {
		return new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(JSONObject response) {
				TripService tripService = new TripService();
				if (getActivity() != null) {
					tripService.getTripSuscribers(getActivity(), tripId,
							tripSubscribersResponseHandler(tripId));
				}
			}
		};

	}

	/**
	 * The context is captured when the request is made and is reused for the refresh fetch after a
	 * successful add.
	 */
	private AsyncHttpResponseHandler addToContactList(final Context context,
			final String ftripId) {
		return new JsonHttpResponseHandler() {

			@Override
			public void onSuccess(JSONObject response) {
				ResponseJSON<AddFriendResponse> responseJSON = ResponseProcessor
						.parseJSONResponseObject(response);
				// Only response code "1" leads to a refresh. Any other code shows the server's text.
					if (getActivity() != null) {
						Log.d("Add Contact Response",
								responseJSON.getResponseText());
						// Compared as text without regard to case. Any other code, such as a
						// contact that already exists, shows the server's responseText as a toast.
						if (responseJSON.getResponseCode().equalsIgnoreCase(
								"1")) {
							TripService tripService = new TripService();
							tripService.getTripSuscribers(context, ftripId,
									tripSubscribersResponseHandler(ftripId));
						} else {

							Log.d("Response", "Already Exist");
							regiterationResult(responseJSON.getResponseText());
						}
					}

			}

			@Override
			public void onFinish() {
				Log.d("Respose", "Done Now");
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] errorResponse, Throwable e) {
				regiterationResult(UILApplication.getAppContext().getString(
						R.string.request_fail_message));
			}

		};
	}

	/**
	 * Cancelable, so a back press can close it before the request finishes. The reference is
	 * stored so the handlers can dismiss it.
	 */
	private void showLoadingAlert() {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

		LayoutInflater inflater = getActivity().getLayoutInflater();
		builder.setView(inflater.inflate(R.layout.dialog_loading, null));
		builder.setCancelable(true);

		alertDialog = builder.create();
		alertDialog.show();
	}

	/**
	 * Offers a share-sheet invite. The negative button cancels whatever alertDialog holds when it
	 * is clicked.
	 */
	private void showNoImageAlert() {

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

		LayoutInflater inflater = getActivity().getLayoutInflater();
		builder.setView(inflater.inflate(R.layout.dialog_no_app_installed, null));
		builder.setTitle("No App Installed");
		builder.setCancelable(true);

		builder.setPositiveButton(R.string.invite_friend,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						Intent sendIntent = new Intent();
						sendIntent.setAction(Intent.ACTION_SEND);
						sendIntent
								.putExtra(
										Intent.EXTRA_TEXT,
										"I am using Pocket Khaki for my safety. Please install Pocket Khaki app - http://goo.gl/VjX1of ");
						sendIntent.setType("text/plain");
						startActivity(sendIntent);
					}
				});
		builder.setNegativeButton(R.string.cancel,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						alertDialog.cancel();
					}
				});

		alertDialog = builder.create();
		alertDialog.show();
	}

	/**
	 * Uses the application context instead of the activity. The toast is skipped only when that
	 * context is null.
	 */
	public void regiterationResult(String message) {
		if (UILApplication.getAppContext() != null) {
			Toast toast = Toast.makeText(UILApplication.getAppContext(),
					message, Toast.LENGTH_LONG);
			toast.show();
		}

	}

	/**
	 * Exposes the picker request code so code outside this class can match the result.
	 */
	public static int getPickContact() {
		return PICK_CONTACT;
	}
}
