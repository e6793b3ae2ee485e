/*
 * Looks up a vehicle by the registration number the user types and routes to the next screen based
 * on the server's answer. A search can start either from the keyboard's Done action or from the
 * search button. Both paths require Utility.formatVehicleNumber to yield a non-blank value, show
 * the loading dialog and call TripService.searchVehicle with a handler from responseHandler. That
 * handler opens SelectDriverActivity when the server returns code "1" with a vehicle. It opens
 * TripNewDriverFormActivity, flagged vehicle_not_found, for code "1" without one, and opens the
 * same form unflagged for any other code. A single alertDialog field backs every show and dismiss.
 * onActivityResult collects picked image paths into the static selectedImages list.
 */
package com.bradatro.license.trips.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.bradatro.license.R;
import com.bradatro.license.activity.UILApplication;
import com.bradatro.license.services.UploadFileService;
import com.bradatro.license.util.StringUtils;
import com.bradatro.license.util.Utility;
import com.bradatro.license.web.api.json.RegistrationImageResponse;
import com.bradatro.license.web.api.json.ResponseJSON;
import com.bradatro.license.web.api.json.SearchVehicleResponse;
import com.bradatro.license.web.api.services.TripService;
import com.bradatro.license.web.api.support.ResponseProcessor;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

public class SearchVehicleFragment extends Fragment {
    /**
     * Holds only the most recently created dialog; each showLoadingAlert call overwrites it, so
     * dismiss calls reach only that latest one.
     */
    AlertDialog alertDialog;
    /**
     * Request code matched in onActivityResult to recognise the image picker's result.
     */
    private static final int RESULT_IMAGE_PICKER = 9000;
    /**
     * Static, so the list is shared by all instances and outlives fragment recreation; it stays
     * null until a picker result arrives.
     */
    private static List<String> selectedImages = null;
    public static final String TAG = SearchVehicleFragment.class.getSimpleName();

    public static SearchVehicleFragment newInstance(Bundle args) {
        SearchVehicleFragment fragment = new SearchVehicleFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public SearchVehicleFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_search_vehicle, container, false);

        // This dialog appears when the view is built and is dismissed at the end of onViewCreated,
        // once the listeners are wired.
        showLoadingAlert();

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        final TextView regNumberText = (TextView) getActivity().findViewById(R.id.veh_reg_num);
        // Makes the keyboard offer a Done key that sends IME_ACTION_DONE to the listener below.
        regNumberText.setImeOptions(EditorInfo.IME_ACTION_DONE);
        regNumberText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    // Both the raw text and its formatted form must be non-blank. If formatting
                    // yields blank, nothing happens and, unlike the button path, no message is
                    // shown.
                    if(v.getText() != null && StringUtils.isNotBlank(v.getText().toString())) {
                        String formatedVehValue = Utility.formatVehicleNumber(v.getText().toString());
                        if (StringUtils.isNotBlank(formatedVehValue)) {
                            showLoadingAlert();
                            // The raw typed text is sent, not the formatted value, which serves
                            // only as a validity check.
                            String regNum = v.getText().toString();
                            TripService ts = new TripService();
                            ts.searchVehicle(getActivity(), regNum, responseHandler(regNum));
                        }
                    }
                }
                // Returning false leaves the action unconsumed, so the widget's default handling
                // of Done still runs.
                return false;
            }
        });

        Button search_vehicle_button = (Button) getActivity().findViewById(R.id.search_vehicle_btn);
        search_vehicle_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is shown before validation; the invalid-input branch below dismisses
                // it again.
                showLoadingAlert();
                TextView regNumText = (TextView) getActivity().findViewById(R.id.veh_reg_num);
                if(regNumText != null){
                    if(StringUtils.isNotBlank(Utility.formatVehicleNumber(regNumText.getText().toString()))) {
                        String formatedVehValue = Utility.formatVehicleNumber(regNumText.getText().toString());
                        if (StringUtils.isNotBlank(formatedVehValue)) {
                            // As in the keyboard path, the unformatted text is what is sent to the
                            // server.
                            String regNum = regNumText.getText().toString();
                            TripService ts = new TripService();
                            ts.searchVehicle(getActivity(), regNum, responseHandler(regNum));
                        }
                    }else{
                        Toast.makeText(getActivity(),"Please enter registation number of vehicle properly.", Toast.LENGTH_LONG).show();
                        if(alertDialog != null){
                            alertDialog.dismiss();
                        }

                    }

                }

            }

        });


        // Closes the dialog opened in onCreateView now that the listeners are in place.
        if(alertDialog != null){
            alertDialog.dismiss();
        }

    }

    /**
     * regNum is captured for the branches where the reply carries no vehicle, so the typed number
     * can still be forwarded.
     */
    private AsyncHttpResponseHandler responseHandler(final String regNum) {

        return new JsonHttpResponseHandler() {


            @Override
            public void onSuccess(JSONObject response) {
                // getActivity() returns null once the fragment has been detached; a reply arriving
                // after that is ignored.
                if(getActivity() != null) {
                    ResponseJSON<SearchVehicleResponse> responseJSON = ResponseProcessor.parseJSONResponseObject(response);
                    if (responseJSON.getResponseCode().equalsIgnoreCase("1")) {
                        SearchVehicleResponse resp = responseJSON.getResponseObj();
                        if (resp != null) {
                            String secCode = resp.getSecurityCode();
                            // This local shadows the captured parameter, so within this branch the
                            // server's registration number is used.
                            String regNum = resp.getRegistrationNumber();
                            Bundle bundle = new Bundle();
                            bundle.putString("securityCode", secCode);
                            // toUpperCase uses the default locale; the receiving screen gets the
                            // upper-cased form.
                            bundle.putString("regNum", regNum.toUpperCase());
                            // Saved as a string. SelectDriverFragment parses it back with
                            // Integer.valueOf, so it must stay numeric: without a type from the
                            // server, the type chosen before the search stays.
                            if (resp.getVehicleType() != null)
                                UILApplication.putString(getActivity(), "UserTripType", "" + resp.getVehicleType());
                            // No flags are set, so the search screen stays on the back stack
                            // beneath SelectDriverActivity.
                            Intent intent = new Intent(getActivity(), SelectDriverActivity.class);
                            intent.putExtras(bundle);
                            getActivity().startActivity(intent);
                        } else {
                            // Code "1" with no body means the server found no vehicle; the typed
                            // number, upper-cased, goes to the form with vehicle_not_found set to
                            // true.
                            Bundle bundle = new Bundle();
                            bundle.putString("regNum", regNum.toUpperCase());
                            bundle.putBoolean("vehicle_not_found", true);
                            Intent intent = new Intent(getActivity(), TripNewDriverFormActivity.class);
                            intent.putExtras(bundle);
                            getActivity().startActivity(intent);
                        }


                    }  else {
                        // Any other response code also opens the form, but without
                        // vehicle_not_found, so the form can tell the two cases apart.
                        Bundle bundle = new Bundle();
                        bundle.putString("regNum", regNum.toUpperCase());
                        Intent intent = new Intent(getActivity(), TripNewDriverFormActivity.class);
                        intent.putExtras(bundle);
                        getActivity().startActivity(intent);
                    }
                }
            }
            // onFinish and onFailure both dismiss the dialog; dismissing one that is no longer
            // showing has no effect.
            @Override
            public void onFinish() {
                Log.d("Respose","Done Now");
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

    /**
     * Opens SelectDriverActivity with only the captured security code, in a new cleared task,
     * whenever the fragment is attached; the response code is not checked.
     */
    private AsyncHttpResponseHandler uploadImageResponseHandler(final String secCode) {

        return new JsonHttpResponseHandler() {


            @Override
            public void onSuccess(JSONObject response) {
                if(getActivity() != null) {
                    ResponseJSON<RegistrationImageResponse> responseJSON = ResponseProcessor.parseJSONResponseObject(response);
                    RegistrationImageResponse responseObj = responseJSON.getResponseObj();
                    Bundle bundle = new Bundle();
                    bundle.putString("securityCode", secCode);
                    Intent intent = new Intent(getActivity(), SelectDriverActivity.class);
                    intent.putExtras(bundle);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
                            | Intent.FLAG_ACTIVITY_NEW_TASK);
                    getActivity().startActivity(intent);
                }
            }
        };
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "RequestCode: " + requestCode + "  ResultCode: " + resultCode);
        switch (requestCode) {
            case RESULT_IMAGE_PICKER: {
                if (resultCode == Activity.RESULT_OK) {
                    // Expects a non-null result intent carrying the TAG_IMAGE_URI extra when the
                    // result is RESULT_OK.
                    Parcelable[] parcelableUris = data.getParcelableArrayExtra("TAG_IMAGE_URI");
                    //Java doesn't allow array casting, this is a little hack
                    Uri[] uris = new Uri[parcelableUris.length];
                    // System.arraycopy checks each element's type at run time, so every entry must
                    // be a Uri or an ArrayStoreException is thrown.
                    System.arraycopy(parcelableUris, 0, uris, 0, parcelableUris.length);
                    UploadFileService uploadFileService = new UploadFileService();
                    List<String> imgURLs = new ArrayList<>();
                    if(uris != null && uris.length > 0){
                        for(Uri uri: uris){
                            imgURLs.add(uri.getPath());
                        }
                    }
                    // Replaces any earlier selection rather than appending to it; an empty result
                    // yields an empty list.
                    selectedImages = imgURLs;
                }
                break;
            }

            default: {
                // Request codes other than the picker's are passed to the default handling.
                super.onActivityResult(requestCode, resultCode, data);
                break;
            }
        }
    }

    /**
     * Cancelable, so the user can close the dialog with Back; this does not stop a request that is
     * already running.
     */
    private void showLoadingAlert() {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(getActivity().getLayoutInflater().inflate(R.layout.dialog_loading, null));
        builder.setCancelable(true);
        alertDialog = builder.create();
        alertDialog.show();
    }
}
