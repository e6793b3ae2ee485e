/*
 * Shows one driver's profile, fetched by the driver id in the fragment arguments, and for a new
 * trip offers buttons to go back or confirm it. onCreateView opens a loading dialog, and
 * onViewCreated reads the arguments and calls loadDriverProfile. When the reply comes, the JSON
 * handler from responseHandler fills the name, picture and count fields. On failure the handler
 * asks the user to log in, and a successful login runs loadDriverProfile again with the same
 * arguments. The dialog field is shared by showLoadingAlert, the response callbacks and
 * onDestroyView, and each of these closes it if it is set.
 */
package com.bradatro.license.trips.fragments;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bradatro.license.R;
import com.bradatro.license.activity.UILApplication;
import com.bradatro.license.trips.dto.DriverImageDTO;
import com.bradatro.license.util.ImageLoader;
import com.bradatro.license.util.StringUtils;
import com.bradatro.license.util.Utility;
import com.bradatro.license.web.api.json.DriverProfileDTO;
import com.bradatro.license.web.api.json.ResponseJSON;
import com.bradatro.license.web.api.services.TripService;
import com.bradatro.license.web.api.support.ResponseProcessor;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.pkmmte.view.CircularImageView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

public class DriverProfileFragment extends Fragment {

    /**
     * Starts true, but once arguments exist it takes their "newTripFlag" value, which
     * Bundle.getBoolean gives as false when the key is absent.
     */
    private Boolean newTripFlag = true;
    /**
     * Holds the loading dialog built by showLoadingAlert; it stays null until onCreateView has
     * run.
     */
    AlertDialog alertDialog;
    /**
     * Stores args as the fragment arguments so they survive re-creation of the fragment. The
     * caller supplies "driverId" and may add "tripId" and "newTripFlag".
     */
    public static DriverProfileFragment newInstance(Bundle args) {

        DriverProfileFragment fragment = new DriverProfileFragment();
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_driver_profile, container, false);
        // The loading dialog opens before the request starts in onViewCreated. The response
        // handler's onFinish or onFailure closes it, or onDestroyView if the view goes first. It
        // is cancelable, so back also closes it.
        showLoadingAlert();
        // The activity may have no action bar, so the up arrow is only enabled when one exists.
        if (getActivity().getActionBar() != null) {
            getActivity().getActionBar().setDisplayHomeAsUpEnabled(true);
        }

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);
        final Bundle args = getArguments();
        if(args != null)
            newTripFlag = args.getBoolean("newTripFlag");
        // The request starts only once the view exists, because its success callback looks up
        // views in this layout.
        loadDriverProfile(args);

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Closes the loading dialog if the view is torn down before the request ends, so it is not
        // left over a screen whose fragment has gone.
        if(alertDialog != null){
            alertDialog.dismiss();
        }
    }
    /**
     * Sends the profile request, and is also the retry path after login. It is skipped when the
     * fragment has no activity, because getDriverProfile is given the activity.
     */
    private  void loadDriverProfile(final Bundle args){
        String driverid = args.getString("driverId");
        //Create service and perform operattion
        TripService ts = new TripService();
        if(getActivity() != null){
            ts.getDriverProfile(getActivity(), driverid, responseHandler(args));
        }

    }
    private void showLoadingAlert(){
        // Builds the dialog on the activity, so getActivity must be non-null here, which holds
        // when it is called from onCreateView.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(getActivity().getLayoutInflater().inflate(R.layout.dialog_loading, null));
        builder.setCancelable(true);
        alertDialog = builder.create();
        alertDialog.show();
    }
    /**
     * Adds a Go Back button and a Confirm Trip button side by side to the add_new_driver_cont row.
     * tripId and driverId are captured for the confirm click.
     */
    private void addTripConfirmationButtons(final String tripId, final String driverId){
        LinearLayout ll = (LinearLayout) getActivity().findViewById(R.id.add_new_driver_cont);

        Button goBackBtn = new Button(getActivity());
        // Both buttons share this width of 0 with weight 1, so they split the row's width evenly.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
        goBackBtn.setLayoutParams(layoutParams);
        goBackBtn.setBackgroundColor(Color.WHITE);
        goBackBtn.setText("Go Back");
        goBackBtn.setTextColor(getResources().getColor(R.color.color_alizarin));

        ll.addView(goBackBtn);
        // Go Back closes the whole hosting activity, not just this fragment.
        goBackBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                //Back button action
                getActivity().finish();
            }
        });

        Button confirmTripBtn = new Button(getActivity());
        confirmTripBtn.setLayoutParams(layoutParams);
        confirmTripBtn.setBackgroundColor(Color.WHITE);
        confirmTripBtn.setText("Confirm Trip");
        // This drawable replaces the white background set a few lines above.
        confirmTripBtn.setBackgroundResource(R.drawable.left_line);
        confirmTripBtn.setTextColor(getResources().getColor(R.color.dark_blue));

        ll.addView(confirmTripBtn);
        confirmTripBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                Bundle bundle = new Bundle();
                bundle.putString("driverId", driverId);
                bundle.putString("tripId", tripId);
                Intent intent = new Intent(getActivity(), TripDetailActivity.class);
                // NEW_TASK with CLEAR_TASK starts the trip detail screen in a fresh task and
                // clears the existing activities, so back does not return to this profile.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.putExtras(bundle);
                getActivity().startActivity(intent);

            }
        });


    }
    /**
     * Builds the callbacks for the profile request. args is captured so the handler can read
     * tripId and newTripFlag, and can pass them on for a retry after login.
     */
    private AsyncHttpResponseHandler responseHandler(final Bundle args){
        return  new JsonHttpResponseHandler(){
            @Override
            public void onSuccess(JSONObject response){
                // The response body becomes a typed wrapper whose payload is the driver profile.
                ResponseJSON<DriverProfileDTO> responseJSON = ResponseProcessor.parseJSONResponseObject(response);
                DriverProfileDTO resp = responseJSON.getResponseObj();
                String tripId = args.getString("tripId");// Will be used for trip action.
                // The callback runs after the request returns, possibly after the fragment has
                // left its activity. In that case getActivity is null and no view is touched.
                if(getActivity() != null){

                    CircularImageView driver_image =  (CircularImageView) getActivity().findViewById(R.id.driver_image);
                    // If image URLs are present, the profile image is used unless it is blank, and
                    // then the first URL is used instead. If there are no URLs, the default
                    // drawable is shown even when a profile image exists. Example: URLs [a, b]
                    // with a blank profile image give a.
                    if(resp.getImagesURL() != null && resp.getImagesURL().size() > 0){
                        List<DriverImageDTO> dtos = new ArrayList<DriverImageDTO>();
                        for(String img: resp.getImagesURL()){
                            dtos.add(new DriverImageDTO(img));
                        }
                        String imageURL = resp.getDriverProfileImage();
                        if(dtos != null && dtos.size() > 0 && StringUtils.isBlank(imageURL)){
                            imageURL = dtos.get(0).getImageURL();
                        }
                        // A null or empty URL leaves the view as it was inflated.
                        if(imageURL != null && imageURL.length() > 0){
                            ImageLoader imgl = new ImageLoader(getActivity().getApplicationContext());
                            imgl.DisplayImage(imageURL, driver_image);
                        }
                    }else{
                        driver_image.setBackgroundResource(R.drawable.driver_profile);
                    }
                    TextView driver_name = (TextView) getActivity().findViewById(R.id.driver_name);
                    // Shows the name and contact as one text joined by "/", with the not_provided
                    // string in place of a blank contact.
                    driver_name.setText(resp.getFullName() + "/" + (StringUtils.isNotBlank(resp.getContact()) ?resp.getContact() : getString(R.string.not_provided)));

                    TextView driver_bad_rating = (TextView) getActivity().findViewById(R.id.driver_bad_rating);
                    // Each count is turned into a String by concatenation, so setText takes the
                    // CharSequence overload and never reads a number as a string resource id.
                    driver_bad_rating.setText("" + resp.getBadVoteCount());

                    TextView driver_ok_rating = (TextView) getActivity().findViewById(R.id.driver_ok_rating);
                    driver_ok_rating.setText("" + resp.getOkVoteCount());

                    TextView driver_best_rating = (TextView) getActivity().findViewById(R.id.driver_best_rating);
                    driver_best_rating.setText("" + resp.getGoodVoteCount());

                    TextView overspeeding_count = (TextView) getActivity().findViewById(R.id.overspeeding_count);
                    overspeeding_count.setText("" +  resp.getOverSpeedingCases());

                    TextView bad_behave_count = (TextView) getActivity().findViewById(R.id.bad_behave_count);
                    bad_behave_count.setText("" + resp.getBehaviourCases());

                    TextView over_charging_count = (TextView) getActivity().findViewById(R.id.over_charging_count);
                    over_charging_count.setText("" + resp.getOverChargingCases());

                    TextView trip_count = (TextView) getActivity().findViewById(R.id.trip_count);
                    trip_count.setText(resp.getTripCount()+"");

                    TextView reportedCases = (TextView) getActivity().findViewById(R.id.cases_count);
                    reportedCases.setText("" + resp.getReportedCases());

                    // Read again from the captured arguments, so it follows what was passed in
                    // even if setNewTripFlag has changed the field.
                    Boolean newTripFlag = args.getBoolean("newTripFlag");
                    if(newTripFlag){// Set the action buttons.
                        // The driver id comes from the response, not from the arguments.
                        addTripConfirmationButtons(tripId, resp.getDriverId());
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
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error){
                if(alertDialog != null){
                    alertDialog.dismiss();
                }
                // Like the success path, the prompt is only shown while attached.
                if(getActivity() != null){
                    // Reads the value UILApplication holds under "MobileNumber" and passes it to
                    // the login prompt.
                    String contactNumber = UILApplication.getString(getActivity(), "MobileNumber");
                    Utility.loginAlert(getActivity(), contactNumber, loginResponseHandler(args));
                }
            }
        };

    }

    /**
     * Handler for the login request. On success it repeats loadDriverProfile with the original
     * arguments, so the same driver is fetched again.
     */
    private AsyncHttpResponseHandler loginResponseHandler(final Bundle args){
        return  new JsonHttpResponseHandler(){
            @Override
            public void onSuccess(JSONObject response) {
               //now refresh the profile
                loadDriverProfile(args);
            }
        };
    }
    /**
     * Accessors for the flag field. Setting it does not change whether buttons appear, which
     * follows the argument.
     */
    public Boolean getNewTripFlag() {
        return newTripFlag;
    }

    public void setNewTripFlag(Boolean newTripFlag) {
        this.newTripFlag = newTripFlag;
    }
}
