/*
 * Collects a driver's name and phone number for a vehicle registration, lets the user pick photos
 * and a trip type, and posts the data to the trip service. onViewCreated reads the arguments and
 * the stored trip type, then wires the activity's views and buttons. The save button builds a
 * VehicleDTO and passes responseHandler(tripId) to TripService.saveVehicleDriver. On reply code
 * "1", that handler uploads up to two picked images, stores the trip id and state in
 * UILApplication, and opens TripDetailActivity in a cleared task. alertDialog is shared: it holds
 * whichever dialog was shown last, and the response callbacks dismiss it.
 */
package com.bradatro.license.trips.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bradatro.license.R;
import com.bradatro.license.activity.UILApplication;
import com.bradatro.license.services.UploadFileService;
import com.bradatro.license.util.StringUtils;
import com.bradatro.license.web.api.json.ResponseJSON;
import com.bradatro.license.web.api.json.TripType;
import com.bradatro.license.web.api.json.VehicleDTO;
import com.bradatro.license.web.api.json.VehicleDriverResponse;
import com.bradatro.license.web.api.services.TripService;
import com.bradatro.license.web.api.support.ResponseProcessor;
import com.giljulio.imagepicker.ui.ImagePickerActivity;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONObject;

public class TripNewDriverFragment extends Fragment {
    public static final String TAG = TripNewDriverFragment.class.getSimpleName();
    /**
     * Request code passed to startActivityForResult for the image picker and matched again in
     * onActivityResult.
     */
    private static final int RESULT_IMAGE_PICKER = 9000;
    /**
     * Static, so picked paths outlive this fragment instance; onActivityResult sets it, the save
     * reply reads it, and uploadImageResponseHandler resets it to null after a successful upload.
     */
    private static List<String> selectedImages = null;
    private TextView regNumberText;
    private TextView phoneNumberText;
    /**
     * Trip type sent with the DTO; seeded from the stored "UserTripType" preference and
     * overwritten by every vehicleTypeSelection call.
     */
    private Integer submittedType = null;
    /**
     * Used when no "UserTripType" is stored; vehicleTypeSelection looks it up in the map built by
     * vehicleTypes, so it has to match one of the two TripType values put there.
     */
    private Integer DEFAULT_VEHICLE_TYPE = 1;
    /**
     * Each show method replaces this reference, so a later dismiss() or cancel() reaches only the
     * most recently created dialog.
     */
    private AlertDialog alertDialog;
    Boolean newDriverFlag = false;
    private AlertDialog driverNotFoundAlert;

    /**
     * onViewCreated calls args.getString before any null check, so callers must pass a non-null
     * bundle; the keys read are "regNum", "tripId", "securityCode", "newDriverFlag" and
     * "vehicle_not_found".
     */
    public static TripNewDriverFragment newInstance(Bundle args) {
        TripNewDriverFragment fragment = new TripNewDriverFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.fragment_add_new_driver, container, false);
        // The loading dialog shown here stays up until the end of onViewCreated, after all
        // listeners are wired.
        showLoadingAlert();
        return rootView;
    }

    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Bundle args = getArguments();
        String regNum = args.getString("regNum");
        String tripId = args.getString("tripId");

        // Views are looked up through getActivity(), not the inflated rootView, so each id is
        // searched in the activity's whole view hierarchy.
        regNumberText = (TextView) getActivity().findViewById(R.id.vehicle_number);
        if (regNum != null) {
            // The tag keeps the registration number as passed in, even if the user later edits the
            // visible text.
            regNumberText.setTag(regNum);
            regNumberText.setText(regNum);

        }
        regNumberText.setImeOptions(EditorInfo.IME_ACTION_DONE);
        regNumberText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Focus moves to the phone field only for Done on a non-blank number; returning
                // false leaves the default Done handling in place.
                if (actionId == EditorInfo.IME_ACTION_DONE &&
                        v.getText() != null && StringUtils.isNotBlank(v.getText().toString())) {
                    EditText phoneNumberText = (EditText) getActivity().findViewById(R.id.driver_phone);
                    phoneNumberText.requestFocus();
                }
                return false;
            }
        });

        phoneNumberText = (TextView) getActivity().findViewById(R.id.driver_phone);
        phoneNumberText.setImeOptions(EditorInfo.IME_ACTION_DONE);
        phoneNumberText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                return false;
            }
        });

        String securityCode = null;
        if (args != null) {
            securityCode = args.getString("securityCode");
        }

        ImageView add_driver_images = (ImageView) getActivity().findViewById(R.id.add_driver_image);
        add_driver_images.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), ImagePickerActivity.class);
                startActivityForResult(intent, RESULT_IMAGE_PICKER);
            }
        });

        // The trip type is stored as a string; Integer.valueOf throws NumberFormatException if it
        // is not a number.
        String selectedType = UILApplication.getString(getActivity(), "UserTripType");
        if (selectedType != null) {
            submittedType = Integer.valueOf(selectedType);
        }
        // Final copies let the anonymous click listener capture the security code and registration
        // view.
        final String finalSecurityCode = securityCode;
        Button save_driver_btn = (Button) getActivity().findViewById(R.id.save_driver_btn);
        final TextView finalRegNumberText = regNumberText;
        save_driver_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EditText driverNameText = (EditText) getActivity().findViewById(R.id.driver_name);
                EditText phoneNumberText = (EditText) getActivity().findViewById(R.id.driver_phone);
                String driverName = null, pNumber = null;

                if (driverNameText.getText() != null) {
                    driverName = driverNameText.getText().toString();
                }
                if (phoneNumberText.getText() != null) {
                    pNumber = phoneNumberText.getText().toString();
                }
                String vehRegNum = finalRegNumberText.getText().toString();

                // Only the driver name is required; the phone number may be empty and is sent as
                // is, and the registration text is read at click time, so edits after loading are
                // included.
                if (StringUtils.isNotBlank(driverName)) {
                    showLoadingAlert();
                    VehicleDTO dto = new VehicleDTO();
                    dto.setTripType(TripNewDriverFragment.this.submittedType);
                    dto.setDriverContact(pNumber);
                    dto.setDriverName(driverName);
                    dto.setRegistrationNumber(vehRegNum);
                    dto.setSecurityCode(finalSecurityCode);
                    // With no tripId in the arguments the DTO is marked one-step, and the reply
                    // handler then takes the trip id from the server's response instead.
                    if (StringUtils.isBlank(tripId)) {
                        dto.setOneStepTrip(true);
                    } else {
                        dto.setTripId(tripId);
                    }
                    TripService ts = new TripService();
                    // The handler captures tripId so the reply can fall back to the server's trip
                    // id when the argument was blank.
                    ts.saveVehicleDriver(TripNewDriverFragment.this.getActivity().getApplicationContext(), dto, responseHandler(tripId));
                } else if (StringUtils.isBlank(driverName)) {
                    driverNameText.requestFocus();
                    Toast.makeText(getActivity(), "Please enter driver name", Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(getActivity(), "Please make sure you have entered correct driver details", Toast.LENGTH_LONG).show();
                }
            }
        });

        // vehicleTypes resets both icons to their plain drawables; vehicleTypeSelection calls it
        // again and then ticks the chosen one.
        vehicleTypes(); //initializing vehicle types

        if (submittedType != null) {
            vehicleTypeSelection(submittedType);
        } else {
            vehicleTypeSelection(DEFAULT_VEHICLE_TYPE);

        }

        ImageView carBtn = (ImageView) getActivity().findViewById(R.id.vehicle_type_car_image);
        carBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vehicleTypeSelection(TripType.CAB.getValue());
            }
        });

        ImageView autoBtn = (ImageView) getActivity().findViewById(R.id.vehicle_type_auto_image);
        autoBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vehicleTypeSelection(TripType.AUTO_RICKSHAW.getValue());
            }
        });

        // Only the vehicle search's not-found reply sets vehicle_not_found; a vehicle that was
        // found opens this form without the dialog.
        newDriverFlag = args.getBoolean("newDriverFlag");
        // The dialog only informs; its single button cancels it and leaves the form open for
        // entry.
        if (args.getBoolean("vehicle_not_found")) {
            //message not found in DB, please add driver details

            driverNotFoundAlert();
        }

        // driverNotFoundAlert lives in its own field, so this closes the loading dialog from
        // onCreateView and leaves the not-found dialog showing.
        if (alertDialog != null) {
            alertDialog.dismiss();
        }
    }

    /**
     * Builds a new map from trip type value to its icon on every call, and as a side effect resets
     * both icons to their unselected images.
     */
    private Map<Integer, ImageView> vehicleTypes() {
        Map<Integer, ImageView> typeImages = new HashMap<Integer, ImageView>();
        ImageView carBtn = (ImageView) getActivity().findViewById(R.id.vehicle_type_car_image);
        carBtn.setImageResource(R.drawable.cab);
        ImageView autoBtn = (ImageView) getActivity().findViewById(R.id.vehicle_type_auto_image);
        autoBtn.setImageResource(R.drawable.auto);

        typeImages.put(TripType.CAB.getValue(), carBtn);
        typeImages.put(TripType.AUTO_RICKSHAW.getValue(), autoBtn);
        return typeImages;
    }

    private void driverNotFoundAlert() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();

        builder.setMessage(getString(R.string.vehicle_not_found));
        builder.setTitle("Vehicle Not Found");
        builder.setCancelable(true);

        builder.setNegativeButton("Add New Vehicle", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                driverNotFoundAlert.cancel();
            }
        });
        driverNotFoundAlert = builder.create();
        driverNotFoundAlert.show();
    }

    /**
     * Because vehicleTypes resets both icons first, only the chosen type shows the tick;
     * typeImages.get returns null for a type that is neither CAB nor AUTO_RICKSHAW, so the value
     * must be one of those two.
     */
    private void vehicleTypeSelection(Integer type) {
        Map<Integer, ImageView> typeImages = vehicleTypes();
        typeImages.get(type).setImageResource(R.drawable.large_tick);
        submittedType = type;
    }

    /**
     * The dialog is stored in alertDialog so its Cancel button and the response callbacks can
     * close it.
     */
    private void showNoImageAlert() {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();

        View view = inflater.inflate(R.layout.dialog_no_image_alert, null);
        builder.setView(view);
        builder.setTitle("No Image Attached");
        builder.setCancelable(true);

        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                alertDialog.cancel();
            }
        });
        alertDialog = builder.create();
        alertDialog.show();
    }

    private void showInvalidForm() {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();

        View view = inflater.inflate(R.layout.dialog_invalid_alert, null);
        builder.setView(view);
        builder.setTitle("Invalid Entry");
        builder.setCancelable(true);

        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                alertDialog.cancel();
            }
        });
        alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Builds the handler for the saveVehicleDriver reply; tripId is the argument value and may be
     * blank for a one-step trip.
     */
    private AsyncHttpResponseHandler responseHandler(final String tripId) {

        AsyncHttpResponseHandler handler = new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(JSONObject response) {

                ResponseJSON<VehicleDriverResponse> responseJSON;
                responseJSON = ResponseProcessor.parseJSONResponseObject(response);
                // Only a response code equal to "1", ignoring case, counts as success; any other
                // code or an unparsed reply leaves the form on screen, with onFinish just closing
                // the dialog.
                if (responseJSON != null && responseJSON.getResponseCode().equalsIgnoreCase("1")) {
                    VehicleDriverResponse resp = responseJSON.getResponseObj();
                    if (resp != null) {

                        // The upload is started asynchronously before navigation, so leaving the
                        // screen does not wait for the images to arrive.
                        if (selectedImages != null && selectedImages.size() > 0) {
                            String secCode = resp.getSecurityCode();
                            UploadFileService uploadFileService = new UploadFileService();
                            List<String> imagesList = new ArrayList<String>();

                            // At most two images are sent: with five picked, subList(0, 2) sends
                            // the first two; with one or two, all are copied into a new list.
                            if (selectedImages.size() > 2) {
                                imagesList = selectedImages.subList(0, 2);
                            } else {
                                imagesList.addAll(selectedImages);
                            }
                            // The fragment may already be detached when the reply arrives, so the
                            // application context is tried next; if both are null the upload is
                            // skipped.
                            if (getActivity() != null) {
                                uploadFileService.uploadRegistrationPhoto(getActivity(), imagesList,
                                        resp.getVehicleDriverId(), tripId, uploadImageResponseHandler(secCode));
                            } else if (UILApplication.getAppContext() != null) {
                                uploadFileService.uploadRegistrationPhoto(UILApplication.getAppContext(), imagesList,
                                        resp.getVehicleDriverId(), tripId, uploadImageResponseHandler(secCode));
                            }
                        }
                        Bundle bundle = new Bundle();
                        bundle.putString("driverId", resp.getDriverId());
                        // Example: a blank tripId argument makes this use resp.getTripId(), the id
                        // the server created for the one-step trip.
                        String retrivedTripId = tripId;
                        if (StringUtils.isBlank(tripId)) {
                            retrivedTripId = resp.getTripId();
                        }
                        bundle.putString("tripId", retrivedTripId);
                        // Saves "UserTripId", plus "UserTripState" as "NEW" when the trip has not
                        // started, otherwise "STARTED", for other screens to read.
                        UILApplication.putString(getActivity(), "UserTripId", retrivedTripId);
                        if (resp.isNotStartedYet()) {
                            UILApplication.putString(getActivity(), "UserTripState", "NEW");
                        } else {
                            UILApplication.putString(getActivity(), "UserTripState", "STARTED");
                        }
                        if (getActivity() != null) {
                            // NEW_TASK together with CLEAR_TASK finishes every activity in the
                            // task, so pressing back from trip details does not return to this
                            // form.
                            Intent intent = new Intent(getActivity(), TripDetailActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                                    Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            intent.putExtras(bundle);

                            // Start the Intent
                            getActivity().startActivity(intent);
                        }
                    }
                }
            }

            @Override
            public void onFinish() {
                Log.d("Respose", "Done Now");
                if (alertDialog != null) {
                    alertDialog.dismiss();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                if (alertDialog != null) {
                    alertDialog.dismiss();
                }
            }
        };
        return handler;
    }

    private AsyncHttpResponseHandler uploadImageResponseHandler(final String secCode) {

        AsyncHttpResponseHandler handler = new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(JSONObject response) {
                // Clearing the paths after the upload reply means a later save in the same process
                // does not send the same images again.
                selectedImages = null;

            }
        };
        return handler;
    }

    /**
     * Converts the picker's Parcelable[] into a Uri[], stores every file path in selectedImages,
     * and previews at most three of them in the click_driver_images row.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "RequestCode: " + requestCode + "  ResultCode: " + resultCode);
        switch (requestCode) {
            case RESULT_IMAGE_PICKER:
                if (resultCode == Activity.RESULT_OK) {
                    Uri[] uris;
                    Parcelable[] parcelableUris = data.getParcelableArrayExtra("TAG_IMAGE_URI");

                    //Java doesn't allow array casting, this is a little hack
                    uris = new Uri[parcelableUris.length];
                    // System.arraycopy checks each element's runtime type while copying, which a
                    // direct cast of Parcelable[] to Uri[] cannot do.
                    System.arraycopy(parcelableUris, 0, uris, 0, parcelableUris.length);
                    UploadFileService uploadFileService = new UploadFileService();
                    List<String> imgURLs = new ArrayList<String>();

                    if (uris != null && uris.length > 0) {
                        for (Uri uri : uris) {
                            imgURLs.add(uri.getPath());
                        }
                    }
                    // Each pick replaces the earlier selection entirely; nothing is appended to
                    // it.
                    selectedImages = imgURLs;
                    LinearLayout ll = (LinearLayout) getActivity().findViewById(R.id.click_driver_images);
                    if (ll != null) {
                        // Old previews are removed so the row shows only the latest pick.
                        ll.removeAllViews();
                        // Each preview is a fixed 200 by 200 pixels.
                        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(200, 200);
                        int count = 0;
                        if (uris != null) {
                            for (Uri uri : uris) {
                                // count is incremented before the check, so the loop stops on the
                                // fourth URI: with five picked, three previews are shown while all
                                // five paths stay in selectedImages.
                                count++;
                                if (count >= 4) {
                                    break;
                                }
                                ImageView myImage = new ImageView(getActivity());
                                myImage.setImageURI(uri);
                                myImage.setLayoutParams(layoutParams);
                                ll.addView(myImage);
                            }
                        }
                    }

                }
                break;
            default:
                // Other request codes fall through to the default Fragment handling.
                super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Creates a new cancelable dialog from the loading layout each call and replaces alertDialog,
     * so only the newest one is closed by later dismiss calls.
     */
    private void showLoadingAlert() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();

        View view = inflater.inflate(R.layout.dialog_loading, null);
        builder.setView(view);
        builder.setCancelable(true);
        alertDialog = builder.create();
        alertDialog.show();
    }

}
