/*
 * Confirms a new trip for a vehicle and lists its drivers for the user to pick. onCreateView shows
 * the loading dialog. onViewCreated takes the security code from the fragment arguments and the
 * trip type from "UserTripType", falling back to CAB. It shows the matching type image and sends
 * TripService.confirmTrip. On response code "1" the handler shows the registration number, stores
 * the trip id with state "NEW" and wires the add-driver button. It then fills the staggered grid
 * with drivers, or prompts to add one when none are returned. Tapping a driver opens that driver's
 * profile, and a failed request shows a toast.
 */
package com.bradatro.license.trips.fragments;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bradatro.license.R;
import com.bradatro.license.activity.DriverProfileDetailActivity;
import com.bradatro.license.activity.UILApplication;
import com.bradatro.license.trips.adapters.SelectDriverPageAdapter;
import com.bradatro.license.util.StringUtils;
import com.bradatro.license.web.api.json.DriverDTO;
import com.bradatro.license.web.api.json.ResponseJSON;
import com.bradatro.license.web.api.json.TripConfirmRequest;
import com.bradatro.license.web.api.json.TripConfirmResponse;
import com.bradatro.license.web.api.json.TripType;
import com.bradatro.license.web.api.services.TripService;
import com.bradatro.license.web.api.support.ResponseProcessor;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.selretro.library.views.StaggeredGridView;

import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

public class SelectDriverFragment extends Fragment {

    /**
     * Assigned only after a successful confirmation that returns at least one driver.
     */
    private StaggeredGridView gridView = null;
    /**
     * Shared by the loading dialog and the add-driver dialog; whichever was created last is the
     * one that dismiss and cancel act on.
     */
    private AlertDialog alertDialog = null;


    public static SelectDriverFragment newInstance(Bundle args) {
        SelectDriverFragment fragment = new SelectDriverFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public SelectDriverFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_select_driver, container, false);
        showLoadingAlert();

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Bundle args = this.getArguments();
        // The arguments must be present; a missing "securityCode" key yields null, which is sent
        // as is.
        final String securityCode = args.getString("securityCode");
        TripService ts = new TripService();
        final String tripTypeStr = UILApplication.getString(getActivity(),"UserTripType");
        Integer tripType = null;
        // The stored value must be numeric for Integer.valueOf, for example "2" becomes 2; a blank
        // or missing value falls through to CAB below.
        if(StringUtils.isNotBlank(tripTypeStr)){
           tripType = Integer.valueOf(tripTypeStr);
        }
        // Both branches set the image the same way; they differ only in where tripType comes from.
        if(tripType != null){
            ImageView img = (ImageView)getActivity().findViewById(R.id.tripTypeImage);
            img.setBackgroundResource(TripType.getImage(tripType));
        }else{
            tripType = TripType.CAB.getValue();
            ImageView img = (ImageView)getActivity().findViewById(R.id.tripTypeImage);
            img.setBackgroundResource(TripType.getImage(tripType));
        }
        TripConfirmRequest params = new TripConfirmRequest();
        params.setVehicleSecurityCode(securityCode);
        params.setTripType(tripType);
        // The security code is captured by the handler so the add-driver intents can pass it on.
        ts.confirmTrip(getActivity(),params,confirmTripHandler(securityCode));


    }

    private AsyncHttpResponseHandler confirmTripHandler(final String securityCode) {

        return new JsonHttpResponseHandler() {


            @Override
            public void onSuccess(JSONObject response) {
                ResponseJSON<TripConfirmResponse> responseJSON = ResponseProcessor.parseJSONResponseObject(response);
                // Replies arriving after the fragment has been detached are not applied to the UI.
                if(getActivity() != null) {
                    // The loading dialog is closed here, and onFinish dismisses the field again
                    // afterwards.
                    alertDialog.dismiss();
                    if (responseJSON.getResponseCode().equalsIgnoreCase("1")) {
                        TripConfirmResponse resp = responseJSON.getResponseObj();
                        TextView reg_num = (TextView)getActivity().findViewById(R.id.vehicle_number);
                        final String regNum = resp.getRegistrationNumber();
                        if(reg_num != null){
                            reg_num.setText(regNum);
                        }
                        final String tripId = resp.getTripId();
                        // The trip id is stored because the grid's click listener reads it back
                        // from storage at click time, not from this local.
                        UILApplication.putString(getActivity(), "UserTripId", tripId);
                        UILApplication.putString(getActivity(), "UserTripState", "NEW");
                        Button add_driver = (Button)getActivity().findViewById(R.id.add_new_driver);
                        // This screen attaches the add-driver listener only after a successful
                        // confirmation, so it depends on tripId and regNum from the reply.
                        add_driver.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(getActivity(),TripNewDriverFormActivity.class);
                                intent.putExtra("securityCode",securityCode);
                                intent.putExtra("tripId", tripId);
                                intent.putExtra("regNum", regNum);
                                // newDriverFlag is sent only on this path; the empty-list dialog
                                // opens the same form without it.
                                intent.putExtra("newDriverFlag", true);
                                getActivity().startActivity(intent);
                            }
                        });
                        List<DriverDTO> drivers = resp.getDrivers();
                        // A null or empty list skips the grid entirely and shows the add-driver
                        // dialog instead.
                        if(drivers != null && drivers.size() > 0){
                            // The first list entry is replaced by resp.getDriver(), which takes
                            // over the first entry's profile image. For example, with drivers [A,
                            // B] and getDriver() returning D, the grid shows [D with A's image,
                            // B].
                            DriverDTO driver = drivers.get(0);
                            DriverDTO newdriver = resp.getDriver();
                            newdriver.setProfileImage(driver.getProfileImage());
                            drivers.set(0,newdriver);
                            // Built with the application context and R.id.imageView1 as the
                            // resource argument.
                            final SelectDriverPageAdapter tripListAdapter = new  SelectDriverPageAdapter(getActivity().getApplicationContext(), R.id.imageView1, drivers);
                            tripListAdapter.notifyDataSetChanged();
                            gridView = (StaggeredGridView) getActivity().findViewById(R.id.drivers_list);
                            // One dimension value sets both the spacing between items and the left
                            // and right padding; top and bottom padding are zero.
                            final int margin = getResources().getDimensionPixelSize(R.dimen.list_marging);
                            gridView.setItemMargin(margin); // set the GridView margin
                            gridView.setPadding(margin, 0, margin, 0);
                            gridView.setAdapter(tripListAdapter);
                            gridView.setSelector(getResources().getDrawable(R.drawable.selector));
                            gridView.setOnItemClickListener(new StaggeredGridView.OnItemClickListener() {

                                @Override
                                public void onItemClick(StaggeredGridView parent, View view,int position, long id) {
                                    // Highlight the selected item
                                    view.setSelected(true);
                                    // The position indexes the adapter's list, so position 0 is
                                    // the substituted driver from resp.getDriver().
                                    String driverId = tripListAdapter.getItem(position).getDriverId();
                                    Bundle bundle = new Bundle();
                                    bundle.putString("driverId", driverId);
                                    // The trip id is read from storage at click time; newTripFlag
                                    // tells the profile screen that this comes from a new trip.
                                    bundle.putString("tripId",UILApplication.getString(getActivity(),"UserTripId"));
                                    //Show trip-driver profile
                                    bundle.putBoolean("newTripFlag", true);
                                    Intent intent = new Intent(getActivity(), DriverProfileDetailActivity.class);
                                    intent.putExtras(bundle);
                                    getActivity().startActivity(intent);
                                }
                            });
                        }else{
                            showAddDriverAlert(securityCode, regNum, tripId);
                        }

                    }
                }
            }
            // Runs after the success or failure callback has finished.
            @Override
            public void onFinish() {
                Log.d("Respose","Done Now");
                alertDialog.dismiss();
            }
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error){
                // Read through the application context: the user may have left this screen.
                regiterationResult(UILApplication.getAppContext().getString(R.string.request_fail_message));
                alertDialog.dismiss();
            }
        };
    }

    /**
     * Cancelable, so Back closes the dialog without stopping the confirmation request.
     */
    private void showLoadingAlert() {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(getActivity().getLayoutInflater().inflate(R.layout.dialog_loading, null));
        builder.setCancelable(true);
        alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Uses the application context so the toast does not depend on this fragment still being
     * attached; nothing is shown if that context is null.
     */
    public void regiterationResult(String response){
        if(UILApplication.getAppContext() != null){
            Toast.makeText(UILApplication.getAppContext(),response, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The dialog is not cancelable, so the user must choose a button. Add opens the new-driver
     * form with the registration number, security code and trip id, but without newDriverFlag.
     */
    private void showAddDriverAlert(final String securityCode, final String regNum, final String tripId) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(getActivity().getLayoutInflater().inflate(R.layout.dialog_add_new_driver, null));
        builder.setTitle("Add new driver");
        builder.setCancelable(false);
        builder
                .setPositiveButton(R.string.add_driver_button, new DialogInterface.OnClickListener() {
                              public void onClick(DialogInterface dialog,int id) {
                                  Intent intent = new Intent(getActivity(), TripNewDriverFormActivity.class);
                                  intent.putExtra("regNum", regNum);
                                  intent.putExtra("securityCode",securityCode);
                                  intent.putExtra("tripId",tripId);
                                  getActivity().startActivity(intent);
                              }
                          }
                )
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Cancels through the field, which refers to this dialog as long as no
                        // other dialog has been created after it.
                        alertDialog.cancel();
                    }
                });
        alertDialog = builder.create();
        alertDialog.show();
    }
}
