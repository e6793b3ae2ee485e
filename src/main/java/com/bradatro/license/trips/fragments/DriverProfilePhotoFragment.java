/*
 * Shows a driver's photos in a staggered grid, fetched by the "driverId" argument, and opens any
 * tapped photo full screen. onCreateView opens a loading dialog, and onViewCreated sends the
 * profile request. The handler from responseHandler then fills the grid and closes the dialog. The
 * grid is set up only when the reply has at least one image URL and the fragment still has an
 * activity; otherwise the screen stays as it was inflated. onDestroyView also closes the dialog if
 * the view goes before the reply arrives.
 */
package com.bradatro.license.trips.fragments;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.bradatro.license.R;
import com.bradatro.license.activity.FullScreenImageActivity;
import com.bradatro.license.trips.adapters.DriverProfileImagesAdapter;
import com.bradatro.license.trips.dto.DriverImageDTO;
import com.bradatro.license.util.StringUtils;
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

public class DriverProfilePhotoFragment extends Fragment {

    /**
     * Set from the "newTripFlag" argument in onViewCreated, which is false if the key is absent.
     */
    private Boolean newTripFlag = true;
    AlertDialog alertDialog;

    /**
     * The arguments must contain "driverId" for the request sent in onViewCreated.
     */
    public static DriverProfilePhotoFragment newInstance(Bundle args) {

        DriverProfilePhotoFragment fragment = new DriverProfilePhotoFragment();
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_driver_profile_photo, container, false);
        // The dialog opens before the request in onViewCreated and closes in the response
        // callbacks or in onDestroyView.
        showLoadingAlert();
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);
        Bundle args = getArguments();
        if(args != null)
            newTripFlag = args.getBoolean("newTripFlag");
        String driverid = args.getString("driverId");
        //Create service and perform operattion
        TripService ts = new TripService();
        // The activity is handed to the service for the request.
        ts.getDriverProfile(getActivity(), driverid, responseHandler(args));


    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if(alertDialog != null){
            alertDialog.dismiss();
        }
    }
    private void showLoadingAlert(){
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(getActivity().getLayoutInflater().inflate(R.layout.dialog_loading, null));
        alertDialog = builder.create();
        builder.setCancelable(true);
        alertDialog.show();
    }

    private AsyncHttpResponseHandler responseHandler(final Bundle args){
        return  new JsonHttpResponseHandler(){
            @Override
            public void onSuccess(JSONObject response){
                // Load the images in Grid view.
                ResponseJSON<DriverProfileDTO> responseJSON = ResponseProcessor.parseJSONResponseObject(response);
                DriverProfileDTO resp = responseJSON.getResponseObj();
                String tripId = args.getString("tripId");
                // The grid is built only if three things hold: a URL list exists, it is non-empty,
                // and the fragment is attached. If any one fails, nothing on the screen changes.
                if(resp.getImagesURL() != null && resp.getImagesURL().size() > 0 && getActivity() != null){

                    List<DriverImageDTO> dtos = new ArrayList<DriverImageDTO>();
                    for(String img: resp.getImagesURL()){
                        dtos.add(new DriverImageDTO(img));
                    }
                    // Declared final so the click listener can read items back from the adapter by
                    // position.
                    final DriverProfileImagesAdapter tripListAdapter = new DriverProfileImagesAdapter(getActivity().getApplicationContext(), R.id.imageView1,
                            dtos);
                    tripListAdapter.notifyDataSetChanged();
                    StaggeredGridView gridView = (StaggeredGridView) getActivity().findViewById(R.id.driver_images);
                    // The list_marging size, in pixels, is both the gap between items and the side
                    // padding.
                    final int margin = getResources().getDimensionPixelSize(R.dimen.list_marging);
                    gridView.setItemMargin(margin); // set the GridView margin
                    gridView.setPadding(margin, 0, margin, 0); // have the margin on the sides as well
                    gridView.setAdapter(tripListAdapter);
                    gridView.setOnItemClickListener(new StaggeredGridView.OnItemClickListener() {

                        @Override
                        public void onItemClick(StaggeredGridView parent, View view, int position, long id) {
                            // Each tapped cell maps to its DriverImageDTO by position. A null item
                            // or a blank URL makes the tap do nothing.
                            DriverImageDTO dto = tripListAdapter.getItem(position);
                            if(dto != null) {
                                String url = dto.getImageURL();
                                if (StringUtils.isNotBlank(url)) {
                                    // Start next activity where image will open in full screen.
                                    Intent intent = new Intent(getActivity(), FullScreenImageActivity.class);
                                    intent.putExtra("ImageURL", url);
                                    startActivity(intent);
                                }
                            }
                        }
                    });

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
        // Cancel finishes the whole hosting activity, then the superclass result is returned.
        if (item.getItemId() == R.id.cancel) {
            getActivity().finish();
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
