/*
 * Edits a driver profile fetched from the server. onCreate shows a loading dialog, takes driverId
 * from the intent extras and requests the profile through TripService. The response fills the form
 * and arms the add-photo row, which sends the edited values back as an update. A successful update
 * (code "1") opens DriverImageActivity for the same driver and ends this screen. The loading
 * dialog closes when the fetch finishes or fails, or at once when no driver id is given.
 */
package com.bradatro.license.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.bradatro.license.R;
import com.bradatro.license.util.StringUtils;
import com.bradatro.license.util.Utility;
import com.bradatro.license.web.api.json.DriverProfileDTO;
import com.bradatro.license.web.api.json.DriverUpdateProfileRequest;
import com.bradatro.license.web.api.json.OngoingTripResponse;
import com.bradatro.license.web.api.json.ResponseJSON;
import com.bradatro.license.web.api.services.TripService;
import com.bradatro.license.web.api.support.ResponseProcessor;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONObject;

public class DriverUpdateProfileActivity extends FragmentActivity{
	
	/**
	 * Holds the loading dialog created by showLoadingAlert, so the fetch handlers can dismiss it.
	 */
	AlertDialog alertDialog;

    /**
     * Static, so the value outlives this instance. When a later launch has no extras, the id from
     * the previous launch is still used for the fetch.
     */
    public static String driverId = null;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
	    // Shown before the layout and the request, so the dialog covers the whole fetch.
	    showLoadingAlert();
		setContentView(R.layout.update_driver_profile);
		
		Intent intent = getIntent();
		Bundle args = intent.getExtras();			
		
		if(args != null){
            driverId = args.getString("driverId");
		}
		
		// A blank or null id sends no request and just closes the loading dialog.
		if(StringUtils.isNotBlank(driverId)){
            TripService ts = new TripService();
            ts.getDriverProfile(this,driverId, responseHandler());
		}else if(alertDialog != null){
			alertDialog.dismiss();
		}
	}

    private AsyncHttpResponseHandler responseHandler(){

           AsyncHttpResponseHandler handler = new JsonHttpResponseHandler() {

                @Override
                public void onSuccess(JSONObject response) {


                   ResponseJSON<DriverProfileDTO> responseJSON = ResponseProcessor.parseJSONResponseObject(response);
                   DriverProfileDTO resp = responseJSON.getResponseObj();

                    EditText driver_name = (EditText) findViewById(R.id.driver_name);
                   // Each field is filled only when the server value is non-blank; otherwise the
                   // layout's initial content stays.
                   if(StringUtils.isNotBlank(resp.getFullName())){
                       driver_name.setText(resp.getFullName());
                   }

                    EditText driver_phone = (EditText) findViewById(R.id.contact_number);
                    if(StringUtils.isNotBlank(resp.getContact())) {
                        driver_phone.setText(resp.getContact());
                    }

                    EditText driver_license = (EditText) findViewById(R.id.driver_license);
                    if(StringUtils.isNotBlank(resp.getLicenseNumber())){
                        driver_license.setText(resp.getLicenseNumber());
                    }

                    EditText  batch_number= (EditText) findViewById(R.id.batch_number);
                    if(StringUtils.isNotBlank(resp.getBatchNumber())){
                        batch_number.setText(resp.getBatchNumber());
                    }

                    EditText nick_name = (EditText) findViewById(R.id.nick_name);
                    if(StringUtils.isNotBlank(resp.getNickName())){
                        nick_name.setText(resp.getNickName());
                    }

                    // Taken from the response, not the intent, and made final so the click
                    // listener and the update handler use it. It shadows the static field.
                    final String driverId = resp.getDriverId();

                    // The update can only be triggered by tapping this row. The listener is
                    // attached only after a successful fetch, so no profile means no way to
                    // submit.
                    LinearLayout ll = (LinearLayout) findViewById(R.id.add_driver_photo_ll);

                    if (ll != null) {
                        ll.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                // The fields are looked up again at click time so the request
                                // carries the user's edits.
                                EditText driver_name = (EditText) findViewById(R.id.driver_name);
                                EditText  driver_phone = (EditText) findViewById(R.id.contact_number);
                                EditText  driver_license = (EditText) findViewById(R.id.driver_license);
                                EditText  nick_name = (EditText) findViewById(R.id.nick_name);
                                EditText  batch_number = (EditText) findViewById(R.id.batch_number);

                                // Submission is blocked only when the phone is non-blank and
                                // Utility.validatePhoneNumber rejects it. An empty phone passes
                                // and is sent as "".
                                if(driver_license.getText() != null  && (StringUtils.isNotBlank(driver_phone.getText().toString()) && !Utility.validatePhoneNumber(driver_phone.getText().toString()))){
                                    Toast.makeText(getApplicationContext(), "Not a valid phone number", Toast.LENGTH_LONG).show();
                                } else {
                                    DriverUpdateProfileRequest req = new DriverUpdateProfileRequest();

                                    if(driver_name.getText() != null) {
                                        req.setFullName(driver_name.getText().toString());
                                    }

                                    if(driver_phone.getText() != null) {
                                        req.setContactNumber(driver_phone.getText().toString());
                                    }

                                    if(driver_license.getText() != null) {
                                        req.setLicenseNumber(driver_license.getText().toString());
                                    }

                                    if(batch_number.getText() != null) {
                                        req.setBatchNumber(batch_number.getText().toString());
                                    }

                                    if(nick_name.getText() != null) {
                                        req.setNickName(nick_name.getText().toString());
                                    }

                                    // The same id is passed to updatProfileHandler so that
                                    // DriverImageActivity receives it on success.
                                    req.setDriverId(driverId);
                                    TripService ts = new TripService();
                                    ts.addToDriverProfile(getApplicationContext(), req, updatProfileHandler(driverId));
                                }
                            }
                        });
                    }
                }

                // In this HTTP library, onFinish runs after either the success or the failure
                // callback, so the loading dialog closes in every case.
                @Override
                public void onFinish() {
                    // Completed the request (either success or failure)
                    Log.d("Respose", "Done Now");
                    if(alertDialog != null){
                        alertDialog.dismiss();
                    }
                }

                @Override
                public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                    if(alertDialog != null){
                        alertDialog.dismiss();
                    }
                }
        };

        return handler;
    }


    private AsyncHttpResponseHandler updatProfileHandler(final String fdriverId){

        AsyncHttpResponseHandler handler = new JsonHttpResponseHandler() {

            @Override
            public void onSuccess(JSONObject response) {

                ResponseJSON<OngoingTripResponse> responseJSON = ResponseProcessor.parseJSONResponseObject(response);
                // Only response code "1" moves on; another code shows the server's text. NEW_TASK
                // with CLEAR_TASK, plus finish(), leaves DriverImageActivity as the only activity in
                // the task, and it receives driverId.
                if(responseJSON.getResponseCode().equalsIgnoreCase("1")){
                    Intent intent = new Intent(getApplicationContext(), DriverImageActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    intent.putExtra("driverId", fdriverId);
                    startActivity(intent);
                    finish();
                } else {
                    Toast.makeText(getApplicationContext(), responseJSON.getResponseText(), Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                // A network or HTTP failure shows a generic message; the form stays as it is and
                // nothing is retried.
                Toast.makeText(getApplicationContext(), getString(R.string.request_fail_message), Toast.LENGTH_LONG).show();
            }
        };

        return handler;
    }

	private void showLoadingAlert() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);

	   	builder.setView(getLayoutInflater().inflate(R.layout.dialog_loading, null));
	   	// Cancelable, so the user can dismiss the loading dialog with Back while the fetch
	   	// continues.
	   	builder.setCancelable(true);
	   
	  	alertDialog = builder.create();
	   	alertDialog.show();
	}
    
	
	  @Override
	    public boolean onCreateOptionsMenu(Menu menu) {
	        // Inflate the menu; this adds items to the action bar if it is present.
	        getMenuInflater().inflate(R.menu.cancel_menu, menu);
	        return true;
	    }

	   @Override
	    public boolean onOptionsItemSelected(MenuItem item) 
	    {
	    	
	    	 switch (item.getItemId()) {
	         // Home goes back through onBackPressed, and cancel simply finishes; neither sends any
	         // edits.
	         case android.R.id.home:
	             onBackPressed();
	             return true;
	         case R.id.cancel:
	        	 finish();
	        	 return true;
	       default:
	           return super.onOptionsItemSelected(item);
	     } 
	    }	

}
