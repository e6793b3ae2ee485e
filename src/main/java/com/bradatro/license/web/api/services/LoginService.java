/*
 * Builds JSON request bodies with the shared Gson instance and posts them through BasicRestClient
 * to fixed ServiceURL endpoints, for contact checks, key creation and verification, registration,
 * profile editing, session checks and the app-lock login. Each network method only starts an
 * asynchronous POST, and the server's reply reaches the caller's AsyncHttpResponseHandler later.
 * Several requests are filled from values stored earlier through UILApplication, such as the
 * verification keys and the SmsKey that verifyUserNewContact writes, so that method must run
 * before createNewSession reads it. createNewSession ends in openAppLock and, when given no
 * handler, opens the dashboard on success.
 */
package com.bradatro.license.web.api.services;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;
import android.widget.Toast;

import com.bradatro.license.activity.DashboardActivity;
import com.bradatro.license.activity.UILApplication;
import com.bradatro.license.services.client.BasicRestClient;
import com.bradatro.license.services.constants.ServiceURL;
import com.bradatro.license.system.notification.IncomingSMSReceiver;
import com.bradatro.license.system.services.SMSService;
import com.bradatro.license.system.util.DeviceInfo;
import com.bradatro.license.util.GsonUtils;
import com.bradatro.license.util.Utility;
import com.bradatro.license.web.api.json.DeviceDetail;
import com.bradatro.license.web.api.json.EditProfileRequest;
import com.bradatro.license.web.api.json.LoginRequest;
import com.bradatro.license.web.api.json.RegisterUserRequest;
import com.bradatro.license.web.api.json.SessionCheckRequest;
import com.bradatro.license.web.api.json.UserAccountRequest;
import com.bradatro.license.web.api.json.UserKeyVerificationRequest;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.io.UnsupportedEncodingException;

import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

public class LoginService {

    private static final String REGISTRATION_URL = ServiceURL.USER_REGISTRATION_PHONE;
    private static final String REGISTER_MOBILE = ServiceURL.REGISTER_MOBILE;
    /**
     * Every request body in this class is serialized with this shared instance, so its
     * configuration decides how request fields are written into the JSON.
     */
    private Gson gson = GsonUtils.gson;

    /**
     * Fills a LoginRequest from the stored verification keys, the stored SmsKey and
     * ServerSecretKey, and current device info, then sends it through a new LoginService's
     * openAppLock. The contact number sent is the one in the stored keys, not the contactNumber
     * argument.
     */
    public void createNewSession(final Context context, String contactNumber, AsyncHttpResponseHandler responseHandler) {
        Log.i("Session Check", "FALSE - Creating New Session");
        LoginService ls = new LoginService();
        // The stored key bundle is used without a null check, so the keys must have been saved
        // before this runs.
        UserKeyVerificationRequest params = UILApplication.getUserVerficationKeys(context);
        String smsKey = UILApplication.getString(context.getApplicationContext(), "SmsKey");
        String serverSecretCode = UILApplication.getString(context.getApplicationContext(), "ServerSecretKey");
        LoginRequest loginReq = new LoginRequest();
        loginReq.setContactNumber(params.getContactNumber());
        loginReq.setPhoneVerificationCode(smsKey);
        loginReq.setServerSecretCode(serverSecretCode);
        loginReq.setDeviceInfo(DeviceInfo.getSystemInfo(context));
        loginReq.setInstallationSecretKey(params.getInstallationSecretKey());
        loginReq.setVerificationKey(params.getVerificationKey());
        // With a null handler the default one below is used, which only reacts to a successful
        // JSON reply; other outcomes get JsonHttpResponseHandler's default handling.
        if (responseHandler != null) {
            ls.openAppLock(context, loginReq, responseHandler);
        } else {
            ls.openAppLock(context, loginReq, loginResponseHandler(context));
        }
    }

    private AsyncHttpResponseHandler loginResponseHandler(final Context context){
        return new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(JSONObject response) {
                final Intent intent = new Intent(context, DashboardActivity.class);
                // NEW_TASK is needed because context may not be an Activity, and CLEAR_TASK drops
                // the existing task so the dashboard becomes its root and Back does not return to
                // the login screens.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                context.startActivity(intent);
            }
        };
    }

    /**
     * Sends only the contact number, wrapped in a UserAccountRequest. If the UTF-8 entity cannot
     * be built, the stack trace is printed, no request is sent and responseHandler is never
     * called; the other posting methods handle that exception the same way.
     */
    public void checkContactNumber(Context context, String contactNumber, AsyncHttpResponseHandler responseHandler){
        UserAccountRequest params = new UserAccountRequest();
        params.setContactNumber(contactNumber);
        String securityCodeParams = gson.toJson(params);
        try{
            StringEntity entity = new StringEntity(securityCodeParams, "application/json", "UTF-8");
            entity.setContentType("application/json");
            BasicRestClient.post(context, ServiceURL.CHECK_CONTACT_NUMBER, entity,
                    "application/json", responseHandler);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    public void verifyUserNewContact(Context context, String contactNumber){
        // The generator is asked for 6 characters and the code is that value with "UPK" in front,
        // for example "a1b2c3" becomes "UPKa1b2c3".
        String phoneValidationNumber = Utility.generateRandomPassword(6);
        String smsKey = "UPK" + phoneValidationNumber;
        // The code is stored before the SMS goes out so createNewSession can later send the same
        // code the user receives.
        UILApplication.putString(context, "SmsKey", smsKey);
        Log.i("SET VERIFICATION NUMBER", "Verification number stored");
        new SMSService().sendSMS(context, contactNumber, smsKey);
    }

    /**
     * Every field comes from the stored key bundle, including the new contact number; the
     * verification code is the bundle's getSmsKey value, not the separate SmsKey string that
     * createNewSession reads.
     */
    public void updateContactNumber(Context context, AsyncHttpResponseHandler responseHandler){
        UserKeyVerificationRequest params = UILApplication.getUserVerficationKeys(context);
        LoginRequest loginReq = new LoginRequest();
        loginReq.setContactNumber(params.getContactNumber());
        loginReq.setPhoneVerificationCode(params.getSmsKey());
        loginReq.setInstallationSecretKey(params.getInstallationSecretKey());
        loginReq.setVerificationKey(params.getVerificationKey());
        loginReq.setNewContactNumber(params.getNewContactNumber());
        String securityCodeParams = gson.toJson(loginReq);
        try{
            StringEntity entity = new StringEntity(securityCodeParams, "application/json", "UTF-8");
            entity.setContentType("application/json");
            BasicRestClient.post(context, ServiceURL.UPDATE_USER_CONTACT, entity,
                    "application/json", responseHandler);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * The true result only means the method ran; whether a session is active is reported later to
     * responseHandler. The next three methods return true in the same way.
     */
    public boolean checkActiveSession(Context context, SessionCheckRequest params, AsyncHttpResponseHandler responseHandler){
        String securityCodeParams = gson.toJson(params);
        try{
            StringEntity entity = new StringEntity(securityCodeParams, "application/json", "UTF-8");
            entity.setContentType("application/json");
            BasicRestClient.post(context, ServiceURL.SESSION_CHECK_REQUEST, entity,
                    "application/json", responseHandler);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * Posts the given key bundle unchanged to the endpoint for creating an installation secret
     * key.
     */
    public boolean createInstallationSecretKey(Context context, UserKeyVerificationRequest params, AsyncHttpResponseHandler responseHandler){
        String securityCodeParams = gson.toJson(params);
        try{
            StringEntity entity = new StringEntity(securityCodeParams, "application/json", "UTF-8");
            entity.setContentType("application/json");
            BasicRestClient.post(context, ServiceURL.CREATE_INSTALLATION_SECRET_KEY, entity,
                    "application/json", responseHandler);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * Posts the given key bundle unchanged to the endpoint for updating the user's keys.
     */
    public boolean updateUserKeys(Context context, UserKeyVerificationRequest params, AsyncHttpResponseHandler responseHandler){
        String securityCodeParams = gson.toJson(params);
        try{
            StringEntity entity = new StringEntity(securityCodeParams, "application/json", "UTF-8");
            entity.setContentType("application/json");
            BasicRestClient.post(context, ServiceURL.UPDATE_USER_KEYS, entity,
                    "application/json", responseHandler);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * Posts the given key bundle unchanged to the endpoint for verifying the user's keys.
     */
    public boolean verifyUserKeys(Context context, UserKeyVerificationRequest params, AsyncHttpResponseHandler responseHandler){
        String securityCodeParams = gson.toJson(params);
        try{
            StringEntity entity = new StringEntity(securityCodeParams, "application/json", "UTF-8");
            entity.setContentType("application/json");
            BasicRestClient.post(context, ServiceURL.VERIFY_USER_KEYS, entity,
                    "application/json", responseHandler);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * Combines the stored key bundle, the stored first and last names, and a DeviceDetail built
     * from current device info into one RegisterUserRequest.
     */
    public boolean registerVerifiedAccount(Context context, String smsKey, AsyncHttpResponseHandler responseHandler) {
        UserKeyVerificationRequest userKeyVerificationRequest = UILApplication.getUserVerficationKeys(context);
        String firstname = UILApplication.getString(context, "UserFirtName");
        String lastName = UILApplication.getString(context, "UserLastName");
        DeviceInfo deviceInfo = DeviceInfo.getSystemInfo(context);
        DeviceDetail details = new DeviceDetail(deviceInfo);
        RegisterUserRequest param = new RegisterUserRequest();
        param.setUserKeyVerificationRequest(userKeyVerificationRequest);
        param.setDeviceDetail(details);
        param.setFirstName(firstname);
        param.setLastName(lastName);
        String loginRequestParams = gson.toJson(param);
        // Becomes true only when the entity was built and the post started; it does not mean the
        // server accepted the registration.
        boolean registered = false;
        try {
            StringEntity entity = new StringEntity(loginRequestParams, "application/json", "UTF-8");
            // Unlike the other entities here, no content type is set on the entity itself, so the
            // "application/json" argument is the only content type given.
            BasicRestClient.post(context, REGISTER_MOBILE, entity,
                    "application/json", responseHandler);
            registered = true;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return registered;
    }

    public boolean editProfile(Context context, EditProfileRequest req, AsyncHttpResponseHandler responseHandler){
        String loginRequestParams = gson.toJson(req);
        // Same rule as in registerVerifiedAccount: true means the post started, not that the
        // profile was saved.
        boolean updated = false;
        try {
            StringEntity entity = new StringEntity(loginRequestParams, "application/json", "UTF-8");
            BasicRestClient.post(context, ServiceURL.EDIT_PROFILE, entity,
                    "application/json", responseHandler);
            updated = true;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return updated;
    }

    public boolean viewProfile(Context context, AsyncHttpResponseHandler responseHandler){
        // Sends a POST with no body; the server must identify the user from something other than a
        // request body.
        BasicRestClient.post(context, ServiceURL.VIEW_PROFILE, null,
                "application/json", responseHandler);
        return true;
    }

    /**
     * Registers a new IncomingSMSReceiver for the SMS_RECEIVED broadcast action on the given
     * context; delivery of that broadcast also needs the RECEIVE_SMS permission.
     */
    private void registerSMSReceiver(Context context){
        IncomingSMSReceiver smsBroadcastReceiver = new IncomingSMSReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.provider.Telephony.SMS_RECEIVED");
        context.registerReceiver(smsBroadcastReceiver, filter);
    }

    private void openDashboard(Context context){
        Intent intent = new Intent();
        // The activity is named by package and class strings, so renaming DashboardActivity needs
        // a matching change here.
        intent.setClassName("com.bradatro.license", "com.bradatro.license.activity.DashboardActivity");
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // Tells the dashboard it was opened right after a new registration.
        intent.putExtra("newRegistration", true);
        context.startActivity(intent);
    }

    /**
     * Shows the raw response text to the user as a long toast.
     */
    public void regiterationResult(Context context, String response){
        Toast.makeText(context, response, Toast.LENGTH_LONG).show();
    }

    /**
     * Posts the login request to the OPEN_APP_LOCK endpoint. The true result does not mean the
     * lock opened; the server's answer goes to responseHandler.
     */
    public boolean openAppLock(Context context, LoginRequest request, AsyncHttpResponseHandler responseHandler) {
        String loginRequestParams = gson.toJson(request);
        try {
            StringEntity entity = new StringEntity(loginRequestParams, "application/json", "UTF-8");
            entity.setContentType("application/json");
            BasicRestClient.post(context, ServiceURL.OPEN_APP_LOCK, entity, "application/json", responseHandler);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return true;
    }

}
