/*
 * Listens for incoming SMS broadcasts and, when a message body contains the key saved under
 * "SmsKey", sends a request through LoginService. The key's prefix picks the path: a
 * contact-number update or an account activation. Each path has its own JSON handler. On response
 * code "1" the handler writes the results to UILApplication storage and restarts the app on
 * DashboardActivity; any other code only shows the server's text as a toast.
 */
package com.bradatro.license.system.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.SmsManager;
import android.telephony.SmsMessage;
import android.util.Log;
import android.widget.Toast;

import com.bradatro.license.activity.UILApplication;
import com.bradatro.license.contants.AppContants;
import com.bradatro.license.login.fragment.RegisterMobileFragment;
import com.bradatro.license.util.Utility;
import com.bradatro.license.web.api.json.LoginResponse;
import com.bradatro.license.web.api.json.ResponseJSON;
import com.bradatro.license.web.api.services.LoginService;
import com.bradatro.license.web.api.support.ResponseProcessor;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;

import org.json.JSONObject;

public class IncomingSMSReceiver extends BroadcastReceiver {
	// Get the object of SmsManager
	final SmsManager sms = SmsManager.getDefault();

	@Override
	public void onReceive(Context context, Intent intent) {

		// Retrieves a map of extended data from the intent.
		final Bundle bundle = intent.getExtras();

		// Read once per broadcast, before the loop, so every PDU is compared against the same key.
		String validateString = UILApplication.getString(
				context, "SmsKey");
		
		try {

			if (bundle != null) {

				// The raw PDUs arrive under the "pdus" extra. If that extra is missing, reading
				// its length throws, and the catch below only logs it.
				final Object[] pdusObj = (Object[]) bundle.get("pdus");

				for (int i = 0; i < pdusObj.length; i++) {

					// Each PDU is parsed and checked on its own, so a key split across parts is
					// not matched, and a key found in two PDUs starts two requests.
					SmsMessage currentMessage = SmsMessage
							.createFromPdu((byte[]) pdusObj[i]);
					String phoneNumber = currentMessage
							.getDisplayOriginatingAddress();
					
					String senderNum = Utility.formatPhoneNumber(phoneNumber);
					
					String message = currentMessage.getDisplayMessageBody();

					// An empty or missing stored key never matches, so no SMS triggers anything
					// before a key has been saved.
					if (validateString != null && validateString.length() > 0
							&& message != null && message.contains(validateString)) {
						
						Log.i("SmsReceiver", "Bradatro Account verified");
						// For example, a stored key beginning with UPDATE_CONTACT_SMS_PREFIX
						// routes to the contact update; any other key is treated as an activation.
						if (validateString.startsWith(AppContants.UPDATE_CONTACT_SMS_PREFIX)) {
							updateUserContactNumber(context, senderNum);
						} else {
							activateUser(context, senderNum);
						}
					}	
					Log.i("SmsReceiver", "senderNum: " + senderNum);

				}
			}

		} catch (Exception e) {
			Log.e("SmsReceiver", "Exception smsReceiver" + e);

		}

	}


	/* Store the new contact number and send it to the server.
	 * 
	 * @param context
	 * @param contactNumber
	 */
	private void updateUserContactNumber(Context context, String contactNumber){
		
		LoginService loginService = new LoginService();
		// Saved before the request is sent; the handler copies the number to "MobileNumber" only
		// on success.
		UILApplication.putString(context, "NewMobileNumber", contactNumber);
		loginService.updateContactNumber(context,updateContactResponseHandler(context, contactNumber));
	}
	
	/*
	 * Account activation after successful message received from server
	 */
	private void activateUser(Context context, String contactNumber){
		LoginService loginService = new LoginService();
		loginService.registerVerifiedAccount(context,null, responseHandler(context));
	}
	
	
	private AsyncHttpResponseHandler updateContactResponseHandler(final Context context,final String contactNumber){
		return new JsonHttpResponseHandler (){
		
		@Override
		public void onSuccess(JSONObject response) {
			
			ResponseJSON<LoginResponse> loginResponseJSON = ResponseProcessor
					.parseJSONResponseObject(response);
			final String responseCode = loginResponseJSON.getResponseCode();
		
			// Any code other than "1" leaves "MobileNumber" unchanged and only shows the server
			// text.
			if(responseCode.equalsIgnoreCase("1")){
				
				final LoginResponse loginResponse = loginResponseJSON.getResponseObj();
				Log.d("Response", loginResponseJSON.getResponseText());
				Toast.makeText(context,loginResponseJSON.getResponseText(), Toast.LENGTH_LONG).show();
				UILApplication.putString(context, "MobileNumber", contactNumber);
				
				// false marks this as an update of an existing session rather than a new
				// registration.
				openDashboard(context, false);
			}else{
				Log.d("Response", "User couldn't not allowed");
				regiterationResult(context,loginResponseJSON.getResponseText());
			}
			
		}
	};}
	
	/*
	 * Response handler of activation request
	 */
	private AsyncHttpResponseHandler responseHandler(final Context context) {
		return new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(JSONObject response) {
				
				ResponseJSON<LoginResponse> loginResponseJSON = ResponseProcessor
						.parseJSONResponseObject(response);
				String responseCode = loginResponseJSON.getResponseCode();
			
				if(responseCode.equalsIgnoreCase("1")){
					
					LoginResponse resp = loginResponseJSON.getResponseObj();
					Log.d("Response", loginResponseJSON.getResponseText());
					Toast.makeText(context,loginResponseJSON.getResponseText(), Toast.LENGTH_LONG).show();
					
					// Stores the number reported by the server, not the SMS sender, along with the
					// server secret and a verified flag.
					UILApplication.putString(context, "MobileNumber", resp.getContactNumber());
					UILApplication.putString(context, "ServerSecretKey", resp.getServerSecretCode());
					UILApplication.putBoolean(context, "Successfulverification", true);
					RegisterMobileFragment.verifyStatus = true;
					openDashboard(context, true);
						
					
				}else{
					Log.d("Response", "User couldn't not allowed");
					regiterationResult(context,loginResponseJSON.getResponseText());
				}
			}
		};
	}
	
	private void openDashboard(Context context, boolean newRegistration){
		Intent intent = new Intent();
 		// The target is named by strings, so renaming the activity or package is not caught by the
 		// compiler.
 		intent.setClassName("com.bradatro.license", "com.bradatro.license.activity.DashboardActivity");
 		// NEW_TASK is required to start an activity from a receiver's non-activity context;
 		// CLEAR_TASK drops existing screens so the dashboard becomes the root.
 		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
 		intent.putExtra("CreatedNewSession", newRegistration);
 		context.startActivity(intent);
	}
	
	public void regiterationResult(Context context, String response){
		Toast.makeText(context,response, Toast.LENGTH_LONG).show();
	}
	
}
