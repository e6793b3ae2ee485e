/*
 * Shows the user's friends in a staggered grid and lets the user add, delete, invite and flag
 * them, sending every change through TripService and handling each reply in an async JSON handler.
 * When the view is created, a loading dialog opens and the list is fetched.
 * friendListResponseHandler then either fills the grid or opens an add prompt, and it saves the
 * emergency numbers under the "EmergencyContactList" preference. Picking a contact leads to
 * addFriend, while tapping a grid item fetches that friend's details, builds an option list and
 * routes the chosen option through contactAction. Successful adds and edits fetch the list again,
 * so the grid is rebuilt from the server rather than patched locally.
 */
package com.bradatro.license.trips.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.bradatro.license.R;
import com.bradatro.license.activity.DashboardActivity;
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

public class FriendManagerFragment extends Fragment {

    /**
     * Request code sent with the contact picker intent and matched in onActivityResult. Both
     * request-code constants hold 1, so getPickContact returns the same value the picker uses.
     */
    private static final int PICK_CONTACT = 1;
    private static final int REQUEST_CODE_PICK_CONTACTS = 1;
    private static final String TAG = FriendManagerFragment.class.getSimpleName();
    /**
     * Replaced by a new adapter on each successful list response.
     */
    FriendListAdapter friendListAdapter = null;
    /**
     * Holds the last list from the server, set to whatever the response carried, which may be
     * null.
     */
    List<FriendDTO>  friends = new ArrayList<FriendDTO>();
    StaggeredGridView gridView = null;
    AlertDialog alertDialog = null;
    AlertDialog chooseContactDialog;
    public static int  getPickContact(){
        return REQUEST_CODE_PICK_CONTACTS;
    }

    /**
     * Last picked contact URI, overwritten on each picker result.
     */
    private Uri uriContact;

    /**
     * Passed as the trip id to addFriend and markEmergencyContact. markDefault instead reads the
     * id stored under UserTripId.
     */
    String tripId;
    /**
     * Attaches the arguments through setArguments, so the framework can restore them when it
     * re-creates the fragment.
     */
    public static FriendManagerFragment newInstance(Bundle args) {
        FriendManagerFragment fragment = new FriendManagerFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Empty public constructor, which the framework needs to re-create the fragment.
     */
    public FriendManagerFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflates without attaching to container, because the fragment manager adds the returned
        // view itself.
        View rootView = inflater.inflate(R.layout.fragment_friend_list, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The loading dialog opens before the request so that the list handler's onFinish or
        // onFailure can close it.
        showLoadingAlert();
        TripService tripService = new TripService();
        // The list request runs asynchronously, and its handler fills the grid once the JSON
        // arrives.
        tripService.manageFriendList(getActivity().getApplicationContext(),friendListResponseHandler());

        // Looked up in the activity's view tree, not in this fragment's view, so the activity
        // layout must contain add_contact_cont.
        LinearLayout addContacts = (LinearLayout) getActivity().findViewById(R.id.add_contact_cont);
        addContacts.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Opens the system contact picker. The chosen contact's URI comes back through
                // onActivityResult with the PICK_CONTACT code.
                Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
                startActivityForResult(intent, PICK_CONTACT);
            }
        });

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A dialog still showing goes with the view, so it does not leak its window.
        if(alertDialog != null)
            alertDialog.dismiss();
    }

    private void showLoadingAlert(){
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(getActivity().getLayoutInflater().inflate(R.layout.dialog_loading, null));

        // Cancelable, so the user can close the spinner with back while the request keeps running.
        builder.setCancelable(true);
        // This field is shared with the no-number dialog. The list and detail handlers dismiss
        // whatever dialog was assigned here last, not necessarily this loading dialog.
        alertDialog = builder.create();
        alertDialog.show();
    }

    @Override
    public void onActivityResult(int reqCode, int resultCode, Intent data) {
        super.onActivityResult(reqCode, resultCode, data);
        // Only the picker request is handled, and any other code passes through untouched.
        switch (reqCode) {
            case PICK_CONTACT:
                // A cancelled picker returns a result other than RESULT_OK and is ignored.
                if (resultCode == getActivity().RESULT_OK) {
                    Log.d(TAG, "Response: " + data.toString());
                    uriContact = data.getData();
                    ContactService service = new ContactService();
                    // ContactService turns the picked URI into a ContactDTO whose name, numbers
                    // and profile image feed addFriend.
                    ContactDTO contactDTO = service.getContact(getActivity().getContentResolver(), uriContact);
                    // A null DTO, or a number list that fails validListSize, leads to the
                    // no-number alert instead of a request.
                    if(contactDTO != null && Utility.validListSize(contactDTO.getContactNumbers())){
                        // With two or more numbers the user picks one, while a single number is
                        // added directly. For example, a contact with numbers A and B opens a
                        // two-item chooser.
                        if(contactDTO.getContactNumbers().size() >1){
                            showChooseContactOption(tripId, contactDTO.getContactNumbers(),contactDTO);
                        }else {
                            TripService tripService = new TripService();
                            // The single number is sent with the contact's name and profile image,
                            // and addToContactList handles the reply.
                            tripService.addFriend(getActivity(), tripId, contactDTO.getContactNumbers().get(0),contactDTO.getName() , contactDTO.getProfileImage(), addToContactList());
                        }
                    }else{
                        showNoContactNumberFoundAlert();
                    }
                }
                break;
        }
    }


    /**
     * Lists the numbers as dialog items. The tapped index selects the same position in
     * contactNumbers, so tapping the second item adds contactNumbers.get(1).
     */
    private void showChooseContactOption(final String ftripId, final List<String> contactNumbers, final ContactDTO contactDTO) {
        final CharSequence[] cs = contactNumbers.toArray(new CharSequence[contactNumbers.size()]);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getString(R.string.select_contact_number_to_add)).setItems(cs, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                TripService tripService = new TripService();
                tripService.addFriend(getActivity(), ftripId, contactNumbers.get(which),contactDTO.getName() , contactDTO.getProfileImage(), addToContactList());
            }
        });
        chooseContactDialog = builder.create();
        chooseContactDialog.show();
    }

    private void showNoContactNumberFoundAlert(){
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();
        builder.setTitle("No Contact Number Found");
        builder.setMessage("No contact number associated with this contact. Please recheck.");
        builder.setCancelable(true);
        alertDialog = builder.create();
        alertDialog.show();
    }
    /**
     * Builds the handler for the friend-list fetch. It is used on first load and again after each
     * successful add or edit, so each call rebuilds the adapter and the grid from scratch.
     */
    private AsyncHttpResponseHandler friendListResponseHandler(){
        AsyncHttpResponseHandler uiResponseHandler = new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(JSONObject response) {

                // The response can arrive after the fragment has left its activity, and then the
                // whole update is skipped, since every step needs getActivity().
                if(getActivity()!= null) {
                    ResponseJSON<UserFriendResponse> responseJSON = ResponseProcessor.parseJSONResponseObject(response);
                    UserFriendResponse resp = responseJSON.getResponseObj();
                    // Replaces the field with the server list, which may be null. The size check
                    // below handles that case.
                    friends = resp.getFriends();
                    List<String> contactNumbers = new ArrayList<String>();
                    List<String> emergencyContacts = new ArrayList<String> ();

                    if (friends != null && friends.size() > 0) {
                        for (FriendDTO friend : friends) {
                            contactNumbers.add(friend.getContactNumber());
                            // A friend flagged as an emergency contact adds its number to the
                            // stored emergency list.
                            if(friend.getEmergencyContact())
                                emergencyContacts.add(friend.getContactNumber());
                        }
                        // Emergency numbers are stored as one comma-joined string, so numbers 111
                        // and 222 become "111,222". The empty string is written when none are
                        // flagged, or when there are no friends at all, so an older list does not
                        // survive.
                        if(Utility.validListSize(emergencyContacts))
                            UILApplication.putString(getActivity(),"EmergencyContactList", TextUtils.join(",", emergencyContacts));
                        else
                            UILApplication.putString(getActivity(),"EmergencyContactList", "");

                        // A new adapter over the fetched friends is built on each response,
                        // replacing the previous one.
                        friendListAdapter = new FriendListAdapter(
                                getActivity().getApplicationContext(),
                                R.id.imageView1, friends);

                        friendListAdapter.notifyDataSetChanged();
                        // Looked up in the activity's views on each response. This local, not the
                        // gridView field, receives the adapter.
                        StaggeredGridView gridView = (StaggeredGridView)
                                getActivity().findViewById(R.id.friends_list);
                        // The same list_marging pixel size is used both between items and as left
                        // and right padding, so the edge gaps match the inner gaps.
                        int margin = getResources().getDimensionPixelSize(R.dimen.list_marging);

                        gridView.setItemMargin(margin); // set the GridView margin

                        gridView.setPadding(margin, 0, margin, 0); // have the margin on the sides as well

                        // setup adapter

                        gridView.setAdapter(friendListAdapter);
                        // Captured in a final local so the click listener reads this response's
                        // adapter, even after a later response replaces the field.
                        final FriendListAdapter listAdapter = friendListAdapter;
                        gridView.setOnItemClickListener( new StaggeredGridView.OnItemClickListener() {

                            @Override
                            public void onItemClick(StaggeredGridView parent, View view, int position, long id) {
                                // The clicked position indexes the adapter, and that friend's
                                // number drives the detail request.
                                FriendDTO dto = listAdapter.getItem(position);
                                showContactOptions(dto.getContactNumber());
                            }
                        });
                    } else {
                        // A null or empty list clears the stored emergency list and leads to the
                        // add-contact prompt instead of an empty grid.
                        UILApplication.putString(getActivity(),"EmergencyContactList", "");
                        addNewContact();
                    }

                }
            }

            // Runs after either success or failure, so the loading dialog closes both ways.
            @Override
            public void onFinish() {
                Log.d("Respose", "Done Now");
                if(alertDialog != null)
                    alertDialog.dismiss();
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                // Shows the shared request-failure message as a toast on the application context.
                regiterationResult(UILApplication.getAppContext().getString(R.string.request_fail_message));
                if(alertDialog != null)
                    alertDialog.dismiss();
            }
        };
        return uiResponseHandler;
    }


    /**
     * Opens the loading dialog, then requests the friend's details. The responder closes the
     * dialog and shows the options.
     */
    private void showContactOptions(String contactNumber){
        showLoadingAlert();
        TripService tripService = new TripService();
        FriendDetailRequest request = new FriendDetailRequest();
        request.setContactNumber(contactNumber);
        tripService.contactDetails(getActivity(),request, contactActionResponder(contactNumber));
    }
    /**
     * The number is captured so the options can still act on it when the server returns no friend
     * record.
     */
    private AsyncHttpResponseHandler contactActionResponder(final String contactNumber){
        AsyncHttpResponseHandler uiResponseHandler = new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(JSONObject response) {
                // The options dialog needs the activity, which is gone if the user has left.
                if(getActivity() == null)
                    return;
                ResponseJSON<FriendDTO> responseJSON = ResponseProcessor.parseJSONResponseObject(response);
                FriendDTO resp = responseJSON.getResponseObj();
                List<String> optionList = new ArrayList<String>();
                // Options are built in a fixed order: remove-default, mark-default or invite, then
                // the emergency toggle, then delete. For example, a known, non-default contact
                // with the app and no emergency flag gets mark default, emergency contact and
                // delete.
                if(resp != null) {
                    // An installation status above zero selects the default-related options. A
                    // status of zero or below offers only invite before the emergency and delete
                    // options.
                    if (resp.getAppInstallationStatus() > 0) {
                        if (resp.getKnownContact() && resp.getDefaultContact()) {
                            optionList.add(EditContactOption.REMOVE_FROM_DEFAULT.optionText());

                        } else if (resp.getKnownContact() && !resp.getDefaultContact()) {
                            optionList.add(EditContactOption.MARK_DEFAULT.optionText());

                        } else if (resp.getKnownContact()) {
                            optionList.add(EditContactOption.MARK_DEFAULT.optionText());
                        } else if (!resp.getKnownContact()) {
                            optionList.add(EditContactOption.INVITE_CONTACT.optionText());
                        }
                    }else{
                        optionList.add(EditContactOption.INVITE_CONTACT.optionText());
                    }
                    if(resp.getEmergencyContact()) {
                        optionList.add(EditContactOption.REMOVE_EMERGENCY_CONTACT.optionText());
                    } else {
                        optionList.add(EditContactOption.EMERGENCY_CONTACT.optionText());
                    }
                    optionList.add(EditContactOption.DELETE_CONTACT.optionText());
                }else{
                    // With no details returned, only invite and delete are offered.
                    optionList.add(EditContactOption.INVITE_CONTACT.optionText());
                    optionList.add(EditContactOption.DELETE_CONTACT.optionText());
                }
                if(optionList.size() >0){
                    CharSequence[] charSequenceItems = optionList.toArray(new CharSequence[optionList.size()]);
                    // The title uses the friend's full name when details came back, and the raw
                    // number otherwise.
                    showContactOptionDialog(resp != null ? resp.getFullName() : contactNumber, contactNumber, charSequenceItems);

                }
            }

            @Override
            public void onFinish() {
                Log.d("Respose", "Done Now");
                if(alertDialog != null)
                    alertDialog.dismiss();
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                regiterationResult(UILApplication.getAppContext().getString(R.string.request_fail_message));
                if(alertDialog != null)
                    alertDialog.dismiss();
            }
        };
        return uiResponseHandler;
    }


    /**
     * Each item's text is mapped back to its option code by getOptionValue, so the items must be
     * the exact optionText strings the responder added.
     */
    private void showContactOptionDialog(final String contactName, final String contactNumber, final CharSequence[] charSequenceItems){

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("Choose Action For "+contactName).setItems(charSequenceItems, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                Integer action = EditContactOption.getOptionValue(charSequenceItems[which].toString());
                contactAction(contactNumber, action);
            }
        });
        builder.create();
        builder.show();
    }



    /**
     * The action is the value getOptionValue returned. A null or empty number, or a code matching
     * no branch, does nothing.
     */
    private void contactAction(String contactNumber, int action){
        if(contactNumber != null && contactNumber.length()  >0){
            // Each option maps to one request. Invite opens a share sheet, the default and
            // emergency options send true or false, and delete removes the contact.
            if(action == EditContactOption.INVITE_CONTACT.optionSelected()){
                inviteContact(contactNumber);
            } else if(action == EditContactOption.MARK_DEFAULT.optionSelected()){
                markDefault(contactNumber,true);
            } else if(action == EditContactOption.REMOVE_FROM_DEFAULT.optionSelected()){
                markDefault(contactNumber,false);
            } else if(action == EditContactOption.DELETE_CONTACT.optionSelected()){
                deleteContact(contactNumber);
            }else if(action == EditContactOption.EMERGENCY_CONTACT.optionSelected()){
                markEmergencyContact(contactNumber, true);
            } else if(action == EditContactOption.REMOVE_EMERGENCY_CONTACT.optionSelected()){
                markEmergencyContact(contactNumber, false);
            }
        }
    }

    /**
     * Sends an empty UpdateContactRequest to fetch all emergency contacts, whose numbers the
     * responder stores.
     */
    private void updateSMSContactList(){
        TripService tripService = new TripService();
            UpdateContactRequest req = new UpdateContactRequest();
        tripService.all_emergency_contact(getActivity(), req, updateSMSResponder());
    }

    private AsyncHttpResponseHandler updateSMSResponder(){
        AsyncHttpResponseHandler uiResponseHandler = new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(JSONObject response) {
                ResponseJSON<UserFriendResponse> responseJSON = ResponseProcessor.parseJSONResponseObject(response);
                // The stored list changes only when the response code is "1" and a friend list
                // comes back; an empty one stores "". Otherwise the previous value is kept.
                if(responseJSON.getResponseCode().equalsIgnoreCase("1")){
                    UserFriendResponse resp = responseJSON.getResponseObj();
                    if(resp.getFriends() != null){
                        List<String> contactNumbers = new ArrayList<String>();
                        List<FriendDTO> dtos = resp.getFriends();
                        // Every returned friend is taken as an emergency contact, with no flag
                        // check, and the numbers are joined with commas.
                        for(FriendDTO dto: dtos){
                            contactNumbers.add(dto.getContactNumber());
                        }
                        UILApplication.putString(getActivity(), "EmergencyContactList", TextUtils.join(",", contactNumbers));

                    }
                }
            }
        };
        return uiResponseHandler;
    }

    /**
     * The message is not addressed to the number. The user picks the app and the recipient in the
     * share sheet.
     */
    private void inviteContact(String contactNumber){
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_TEXT, "Feeling safe and secure during my commutes off late! All thanks to Pocket Khaki App for being the perfect companion. Download it using - http://goo.gl/FlEpCs ");
        sendIntent.setType("text/plain");
        startActivity(sendIntent);
    }
    /**
     * Unlike markEmergencyContact, this reads the trip id from the UserTripId preference rather
     * than from the tripId field.
     */
    private void markDefault(String contactNumber, Boolean value){
        TripService tripService = new TripService();
        UpdateContactRequest params = new UpdateContactRequest();
        params.setContactNumber(contactNumber);
        params.setMarkDefault(value);
        params.setTripId(UILApplication.getString(getActivity(), "UserTripId"));
        tripService.markDefaultContact(getActivity(), params, responseHandler());
    }

    private void deleteContact(String contactNumber){
        TripService tripService = new TripService();
        // Deletes by number alone, with no trip id, and responseHandler reloads the list on
        // success.
        tripService.deleteContact(getActivity().getApplicationContext(),contactNumber,responseHandler());
    }
    private void markEmergencyContact(String contactNumber, Boolean mark){
        TripService tripService = new TripService();
        UpdateContactRequest req = new UpdateContactRequest();
        req.setContactNumber(contactNumber);
        req.setEmergencyContact(mark);
        req.setTripId(tripId);
        tripService.markEmergencyContact(getActivity().getApplicationContext(),req,responseHandler());
    }
    /**
     * Shared handler for the default, delete and emergency edits. Success triggers a fresh list
     * fetch, whose handler rebuilds the grid.
     */
    private AsyncHttpResponseHandler responseHandler(){
        AsyncHttpResponseHandler uiResponseHandler = new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(JSONObject response) {

                TripService tripService = new TripService();
                // Skipped when the fragment is detached, because the application context is taken
                // from the activity.
                if(getActivity()!= null) {
                    tripService.manageFriendList(getActivity().getApplicationContext(), friendListResponseHandler());
                }
            }
        };

        return uiResponseHandler;
    }


    /**
     * Handles addFriend replies from both the single-number path and the number chooser.
     */
    private AsyncHttpResponseHandler addToContactList(){
        AsyncHttpResponseHandler uiResponseHandler = new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(JSONObject response) {
                ResponseJSON<AddFriendResponse> responseJSON = ResponseProcessor.parseJSONResponseObject(response);
                    Log.d("Add Contact Response", responseJSON.getResponseText());
                    // Code "1" means the friend was added. Any other code shows the server's
                    // response text as a toast.
                    if(responseJSON.getResponseCode().equalsIgnoreCase("1")){
                        AddFriendResponse addResp =   responseJSON.getResponseObj();
                        // An app status of zero or less means the friend lacks the app, so an
                        // invite dialog opens while the list reloads.
                        if(addResp.getAppStatus() <=0){
                            contactNotHavingApp();
                        }
                        TripService tripService = new TripService();
                        if(getActivity()!= null) {
                            tripService.manageFriendList(getActivity().getApplicationContext(), friendListResponseHandler());
                        }
                    }else {
                        Log.d("Response", "Already Exist");
                        regiterationResult(responseJSON.getResponseText());
                    }
            }

            @Override
            public void onFinish() {
                // Closes no dialog, because the add flow never opens the loading dialog.
                Log.d("Respose", "Done Now");
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] response, Throwable e) {
                // Guarded because the failure message is read through the activity.
                if(getActivity()!= null) {
                    regiterationResult(getActivity().getString(R.string.request_fail_message));
                }
            }
        };
        return uiResponseHandler;
    }
    /**
     * Shown when the fetched list is empty. It is not cancelable, so the user must either pick a
     * contact or return to the dashboard.
     */
    private void addNewContact(){
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();
        builder.setView(inflater.inflate(R.layout.dialog_add_new_contact, null));
        builder.setTitle("Add New");
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.add_new_contact, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
                startActivityForResult(intent, PICK_CONTACT);
            }
        });

        builder.setNegativeButton(R.string.go_back, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                Intent intent = new Intent(getActivity(), DashboardActivity.class);
                // NEW_TASK with CLEAR_TASK starts the dashboard in a fresh task and finishes every
                // activity of the old one, so back does not return here.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        });

        // Not kept in the shared field, so the list handler's onFinish does not close it.
        builder.create().show();
    }
    /**
     * Offers to send an install invite through the share sheet, and cancel just closes the dialog.
     */
    private void contactNotHavingApp(){

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();
        builder.setView(inflater.inflate(R.layout.dialog_no_app_installed, null));
        builder.setTitle("No App Installed");
        builder.setCancelable(true);
        builder.setPositiveButton(R.string.invite_friend, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "I am using Pocket Khaki for my safety. Please install Pocket Khaki app - http://goo.gl/VjX1of ");
                sendIntent.setType("text/plain");
                startActivity(sendIntent);
            }
        });

        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });

        // Not kept in the shared field, so the list reload that follows does not close it.
        builder.create().show();
    }
    /**
     * Shows the text as a long toast on the application context, so it still works after the
     * fragment has left its activity. Nothing is shown when that context is null.
     */
    public void regiterationResult(String response){
        if(UILApplication.getAppContext() != null){
            Toast.makeText(UILApplication.getAppContext(), response, Toast.LENGTH_LONG).show();
        }
    }



}
