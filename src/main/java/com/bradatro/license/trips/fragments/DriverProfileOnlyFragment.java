/*
 * Shows a driver's profile without trip actions: name, phone, vote and case counts, a main picture
 * and a staggered grid of all the driver's image URLs. onCreateView opens a loading dialog, and
 * onViewCreated sends the profile request with the "driverId" argument. The handler from
 * responseHandler then fills the views and closes the dialog. The dialog field is shared with
 * onDestroyView, which closes it if the view goes first. A cancel menu item pops the fragment back
 * stack.
 */
package com.bradatro.license.trips.fragments;

import android.app.AlertDialog;
import android.app.Fragment;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bradatro.license.R;
import com.bradatro.license.trips.adapters.DriverProfileImagesAdapter;
import com.bradatro.license.trips.dto.DriverImageDTO;
import com.bradatro.license.util.ImageLoader;
import com.bradatro.license.web.api.json.DriverProfileDTO;
import com.bradatro.license.web.api.json.ResponseJSON;
import com.bradatro.license.web.api.services.TripService;
import com.bradatro.license.web.api.support.ResponseProcessor;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.selretro.library.views.StaggeredGridView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

public class DriverProfileOnlyFragment extends Fragment {

    /**
     * Set from the "newTripFlag" argument in onViewCreated, which is false when the key is
     * missing.
     */
    private Boolean newTripFlag = true;
    AlertDialog alertDialog;
    /**
     * Keeps args as the fragment arguments; the request uses their "driverId".
     */
    public static DriverProfileOnlyFragment newInstance(Bundle args) {

        DriverProfileOnlyFragment fragment = new DriverProfileOnlyFragment();
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates the same layout as the trip-confirmation profile screen, then opens the loading
        // dialog before the request is sent.
        View rootView = inflater.inflate(R.layout.fragment_driver_profile, container, false);
        showLoadingAlert();
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);
        // args must hold "driverId". The request goes out as soon as the view exists, and the
        // handler then fills that view.
        Bundle args = getArguments();
        if(args != null)
            newTripFlag = args.getBoolean("newTripFlag");
        String driverid = args.getString("driverId");
        //Create service and perform operattion
        TripService ts = new TripService();

        // The activity is passed as the request's context.
        ts.getDriverProfile(getActivity(), driverid, responseHandler(args));


    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Closes the dialog when the view is destroyed before the request finishes.
        if(alertDialog != null){
            alertDialog.dismiss();
        }
    }
    private void showLoadingAlert(){
        // The dialog is cancelable, so back dismisses it while the request keeps running.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(getActivity().getLayoutInflater().inflate(R.layout.dialog_loading, null));
        builder.setCancelable(true);
        alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Callbacks for the profile request; args is captured for use when the reply arrives.
     */
    private AsyncHttpResponseHandler responseHandler(final Bundle args){
        return  new JsonHttpResponseHandler(){
            @Override
            public void onSuccess(JSONObject response){
                // Load the images in Grid view.
                ResponseJSON<DriverProfileDTO> responseJSON = ResponseProcessor.parseJSONResponseObject(response);
                DriverProfileDTO resp = responseJSON.getResponseObj();
                String tripId = args.getString("tripId");
                // Fields are filled while the fragment is attached. For a driver without image
                // URLs, the picture and the grid stay empty.
                if(getActivity() != null){

                    List<DriverImageDTO> dtos = new ArrayList<DriverImageDTO>();
                    // A null URL list gives an empty dtos list, which still reaches the adapter.
                    if(resp.getImagesURL() != null){
                        for(String img: resp.getImagesURL()){
                            dtos.add(new DriverImageDTO(img));
                        }
                    }
                    TextView driver_name = (TextView) getActivity().findViewById(R.id.driver_name);
                    // Name and contact go to separate views here and are shown as returned, with
                    // no fallback text.
                    driver_name.setText(resp.getFullName());

                    TextView driver_phone_number = (TextView) getActivity().findViewById(R.id.driver_phone_number);
                    driver_phone_number.setText(resp.getContact());

                    ImageView driver_image =  (ImageView) getActivity().findViewById(R.id.imageView1);

                    // Counts become Strings by concatenation, so setText shows the number itself
                    // instead of looking it up as a resource id.
                    TextView driver_bad_rating = (TextView) getActivity().findViewById(R.id.driver_bad_rating);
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
                    trip_count.setText("" + resp.getTripCount());

                    TextView reportedCases = (TextView) getActivity().findViewById(R.id.cases_count);
                    reportedCases.setText("" + resp.getReportedCases());

                    // The main picture is always the first URL; no separate profile image is
                    // consulted.
                    if(dtos != null && dtos.size() > 0) {
                        String imageURL = dtos.get(0).getImageURL();
                        // A blank first URL leaves imageView1 as it was inflated.
                        if (imageURL != null && imageURL.length() > 0) {
                            ImageLoader imgl = new ImageLoader(getActivity().getApplicationContext());
                            imgl.DisplayImage(imageURL, driver_image);
                        }
                    }
                    // The adapter gets the application context, R.id.imageView1 as its second
                    // argument, and the full list, including the URL used for the main picture.
                    DriverProfileImagesAdapter tripListAdapter = new DriverProfileImagesAdapter(getActivity().getApplicationContext(), R.id.imageView1,
                            dtos);
                    tripListAdapter.notifyDataSetChanged();
                    StaggeredGridView gridView = (StaggeredGridView) getActivity().findViewById(R.id.driver_images);
                    // The list_marging size, in pixels, serves for both calls below.
                    final int margin = getResources().getDimensionPixelSize(R.dimen.list_marging);
                    gridView.setItemMargin(margin); // set the GridView margin
                    gridView.setPadding(margin, 0, margin, 0); // have the margin on the sides as well
                    gridView.setAdapter(tripListAdapter);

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
            }
        };

    }
    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        if (item.getItemId() == R.id.cancel) {
            getActivity().getFragmentManager().popBackStack();
        }
        return super.onOptionsItemSelected(item);
    }
    /**
     * Accessors for the flag field.
     */
    public Boolean getNewTripFlag() {
        return newTripFlag;
    }

    public void setNewTripFlag(Boolean newTripFlag) {
        this.newTripFlag = newTripFlag;
    }
}
