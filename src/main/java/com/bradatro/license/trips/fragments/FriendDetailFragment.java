/*
 * Shows the app status rows for one contact and holds response handlers for friend-list and
 * add-contact requests. onViewCreated reads the "contactNumber" argument and sends a contact
 * details request through TripService. When the reply arrives, contactDetailResponder fills the
 * friend_app_status_list grid with the rows built by getFriendStatuses. onActivityResult hands a
 * picked contact's URI to ContactService. The list handler draws the friends_list grid and stores
 * the parsed friends in the friends field, and the add handler opens FriendManagerActivity on
 * success or shows a toast on failure.
 */
package com.bradatro.license.trips.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.bradatro.license.R;
import com.bradatro.license.activity.FriendManagerActivity;
import com.bradatro.license.activity.UILApplication;
import com.bradatro.license.system.services.ContactService;
import com.bradatro.license.trips.adapters.FriendAppStatusListAdapter;
import com.bradatro.license.trips.adapters.FriendListAdapter;
import com.bradatro.license.web.api.json.FriendAppStatus;
import com.bradatro.license.web.api.json.FriendDTO;
import com.bradatro.license.web.api.json.FriendDetailRequest;
import com.bradatro.license.web.api.json.ResponseJSON;
import com.bradatro.license.web.api.json.UserFriendResponse;
import com.bradatro.license.web.api.services.TripService;
import com.bradatro.license.web.api.support.ResponseProcessor;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.selretro.library.views.StaggeredGridView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

public class FriendDetailFragment  extends Fragment{

    /**
     * Both request codes equal 1, so a pick started with the code from getPickContact is handled
     * by the REQUEST_CODE_PICK_CONTACTS case in onActivityResult.
     */
    private static final int REQUEST_CODE_PICK_CONTACTS = 1;
    private static final int PICK_CONTACT = 1;
    private Uri uriContact;
    private static final String TAG = FriendDetailFragment.class.getSimpleName();
    String tripId;

    FriendListAdapter friendListAdapter = null;

    /**
     * Starts empty rather than null and is replaced as a whole by the list from each friend list
     * response.
     */
    List<FriendDTO> friends = new ArrayList<FriendDTO>();

    StaggeredGridView gridView = null;

    /**
     * The arguments should carry a "contactNumber" string, which onViewCreated reads without a
     * null check on the bundle.
     */
    public static FriendDetailFragment newInstance(Bundle args) {
        FriendDetailFragment fragment = new FriendDetailFragment();
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.contact_detail_fragment, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The number goes unchanged into the FriendDetailRequest, and contactDetailResponder
        // handles the reply.
        String contactNumber = getArguments().getString("contactNumber");

        TripService ts = new TripService();
        FriendDetailRequest request = new FriendDetailRequest();
        request.setContactNumber(contactNumber);
        ts.contactDetails(getActivity().getApplicationContext(), request, contactDetailResponder());

    }

    private AsyncHttpResponseHandler contactDetailResponder() {
        return new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(final JSONObject response) {
                // The reply can arrive after the fragment has left its activity; getActivity() is
                // then null and nothing is drawn.
                if(getActivity() != null ) {
                    // The rows come from getFriendStatuses; this local adapter shadows the
                    // friendListAdapter field, which stays as it was.
                    FriendAppStatusListAdapter friendListAdapter = new FriendAppStatusListAdapter(getActivity().getApplicationContext(),R.id.imageView1, getFriendStatuses());

                    friendListAdapter.notifyDataSetChanged();

                    // The grid is looked up in the whole activity's view tree, not just this
                    // fragment's root view.
                    StaggeredGridView  gridView = (StaggeredGridView) getActivity().findViewById(R.id.friend_app_status_list);
                    // A single dimension value is used for both the item gap and the side padding,
                    // so the outer edges line up with the inner gaps.
                    final int margin = getResources().getDimensionPixelSize(R.dimen.list_marging);
                    gridView.setItemMargin(margin); // set the GridView margin
                    gridView.setPadding(margin, 0, margin, 0); // have the margin on the sides as well

                    gridView.setAdapter(friendListAdapter);
                }
            }
        };
    }



    /**
     * Builds six rows, each given as a value followed by a label. The first five values are "YES",
     * and the last is Date.toString of the moment this method runs, so it shows a new time on each
     * call.
     */
    private List<FriendAppStatus> getFriendStatuses() {
        List<FriendAppStatus> list = new ArrayList<FriendAppStatus>();
        list.add(new FriendAppStatus("YES", "App Installed"));
        list.add(new FriendAppStatus("YES", "SMS Support"));
        list.add(new FriendAppStatus("YES", "Real Time Notification Alert"));
        list.add(new FriendAppStatus("YES", "Real Time Location Update"));
        list.add(new FriendAppStatus("YES", "Active Account"));
        list.add(new FriendAppStatus(""+new Date(), "Last Visited"));
        return list;
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode,
                                 final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only code 1 is handled; other request codes, and a pick that was cancelled, pass through
        // without effect.
        switch (requestCode) {
            case REQUEST_CODE_PICK_CONTACTS:
                if (resultCode == Activity.RESULT_OK) {
                    Log.d(TAG, "Response: " + data.toString());
                    // The picked contact's URI is kept in uriContact and passed, with the
                    // activity's content resolver, to ContactService.getContact.
                    uriContact = data.getData();
                    ContactService service = new ContactService();
                    service.getContact(getActivity().getContentResolver(), uriContact);

                }
                break;
        }

    }



    /**
     * Parses the reply into a UserFriendResponse and replaces friends with its list. The grid is
     * set up only when that list is non-null, non-empty and the fragment is still attached, so an
     * empty list leaves the screen as it was.
     */
    private AsyncHttpResponseHandler friendListResponseHandler( final String tripId){
        return new JsonHttpResponseHandler(){
            @Override
            public void onSuccess(final JSONObject response) {


                ResponseJSON<UserFriendResponse> responseJSON = ResponseProcessor.parseJSONResponseObject(response);

                UserFriendResponse resp = responseJSON.getResponseObj();
                friends = resp.getFriends();

                if(friends != null && friends.size() > 0 && getActivity() != null ) {
                    friendListAdapter = new FriendListAdapter(getActivity().getApplicationContext(),R.id.imageView1, friends );

                    friendListAdapter.notifyDataSetChanged();

                    StaggeredGridView gridView = (StaggeredGridView) getActivity().findViewById(R.id.friends_list);
                    final int margin = getResources().getDimensionPixelSize(R.dimen.list_marging);
                    gridView.setItemMargin(margin); // set the GridView margin
                    gridView.setPadding(margin, 0, margin, 0); // have the margin on the sides as well

                    gridView.setAdapter(friendListAdapter);
                    // The selector drawable supplies the highlight, and the click listener marks
                    // the tapped cell as selected so that the selector's selected state shows.
                    gridView.setSelector(getResources().getDrawable(R.drawable.selector));
                    gridView.setOnItemClickListener(new StaggeredGridView.OnItemClickListener() {
                        @Override
                        public void onItemClick(StaggeredGridView parent, View view, int position, long id) {
                            view.setSelected(true);
                        }
                    });
                }
            }
            @Override
            public void onFinish() {
                Log.d("Respose", "Done Now");
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            }

        };
    }

    /**
     * On success it opens FriendManagerActivity. CLEAR_TOP closes any activities above an existing
     * instance of it in the task, and NEW_TASK lets it start from a context outside an activity
     * task. On failure the request_fail_message string is shown as a toast.
     */
    private AsyncHttpResponseHandler addToContactList(){
        return new JsonHttpResponseHandler(){
            @Override
            public void onSuccess(final JSONObject response) {

                Intent intent;
                intent = new Intent(getActivity(), FriendManagerActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                        Intent.FLAG_ACTIVITY_NEW_TASK );
                startActivity(intent);
            }
            @Override
            public void onFinish() {
                Log.d("Respose", "Done Now");
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                regiterationResult(getString(R.string.request_fail_message));
            }

        };
    }

    public static int getPickContact() {
        return PICK_CONTACT;
    }


    /**
     * Uses the application context, so the toast can show even when the fragment is detached; it
     * is skipped when that context is null.
     */
    public void regiterationResult(String response){
        if(UILApplication.getAppContext() != null ) {
            Toast.makeText(UILApplication.getAppContext(), response, Toast.LENGTH_LONG).show();
        }
    }
}
