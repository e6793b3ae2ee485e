/*
 * Turns the sign-up form into a registration request. onViewCreated wires the button, and the
 * click handler checks the number and the pass code. registerMobile builds the request from the
 * installation key and a fresh SMS key. The handler from responseHandler then stores the returned
 * keys, sends the SMS and opens the manual key screen. The static verifyStatus is shared with the
 * screens that finish verification, so it must be reset before the SMS leaves. Every refusal,
 * local or from the server, ends in a long toast from regiterationResult.
 */
package com.bradatro.license.login.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.bradatro.license.R;
import com.bradatro.license.activity.PhoneVerificationManualActivity;
import com.bradatro.license.activity.UILApplication;
import com.bradatro.license.contants.AppContants;
import com.bradatro.license.system.services.SMSService;
import com.bradatro.license.util.GsonUtils;
import com.bradatro.license.util.StringUtils;
import com.bradatro.license.util.Utility;
import com.bradatro.license.web.api.json.ResponseJSON;
import com.bradatro.license.web.api.json.UserKeyVerificationRequest;
import com.bradatro.license.web.api.services.LoginService;
import com.bradatro.license.web.api.support.ResponseProcessor;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.util.UUID;

import org.json.JSONObject;

/**
 * Mobile number registration: asks the server for the installation's keys (login/new_user_keys),
 * stores them with the number and an SMS key with the registration prefix, sends that key to the
 * number by SMS and opens the manual key screen. The SMS receiver or the manual screen then verifies the account.
 */
public class RegisterMobileFragment extends Fragment {

    /**
     * True once the current registration is verified; set by the SMS receiver and the manual
     * screen, reset here when a new SMS key is sent.
     */
    public static boolean verifyStatus = false;

    /**
     * Inflated without attaching, since the fragment manager adds the view to the container
     * itself.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_register_account, container, false);
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The fields are looked up again on every click from the captured root view, so the text
        // they hold at that moment is read.
        Button signup_btn = (Button) view.findViewById(R.id.signup_btn);
        signup_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The number is trimmed before validation but the pass code is not, so surrounding
                // spaces become part of the pass code; only an empty or blank one is refused.
                String mobileNumber = ((EditText) view.findViewById(R.id.mobile_number_text)).getText().toString().trim();
                String passCode = ((EditText) view.findViewById(R.id.pass_code_text)).getText().toString();
                // Checks run in order and stop at the first failure, so a bad number together with
                // a blank pass code shows only the number message.
                if (!Utility.validatePhoneNumber(mobileNumber)) {
                    regiterationResult(getActivity(), getString(R.string.invalid_mobile_number));
                } else if (StringUtils.isBlank(passCode)) {
                    regiterationResult(getActivity(), getString(R.string.invalid_pass_code));
                } else {
                    registerMobile(getActivity(), mobileNumber, passCode);
                }
            }
        });
    }

    /**
     * The installation key is made once per install. The SMS key goes to the server with the
     * request, so that login/registerMobile can check the key the user gives back; the pass code
     * goes as passKey and is what the app lock asks for later; it is not kept on the device. The
     * number and keys are stored only once the server answers "1".
     */
    private void registerMobile(Context context, String mobileNumber, String passCode) {
        // Reused from preferences when present. Only the first registration on an install creates
        // and saves a random UUID, so later registrations send the same key.
        String installationKey = UILApplication.getString(context, "InstallationKey");
        if (StringUtils.isBlank(installationKey)) {
            installationKey = UUID.randomUUID().toString();
            UILApplication.putString(context, "InstallationKey", installationKey);
        }
        // A new SMS key is made on every attempt: the registration prefix followed by
        // Utility.generateRandomPassword(6). A stored key from an earlier attempt is replaced only
        // once this one succeeds.
        String smsKey = AppContants.REGISTER_SMS_PREFIX + Utility.generateRandomPassword(6);
        UserKeyVerificationRequest params = new UserKeyVerificationRequest();
        params.setInstallationKey(installationKey);
        params.setContactNumber(mobileNumber);
        params.setSmsKey(smsKey);
        params.setPassKey(passCode);
        // The number and SMS key are passed to the handler so it stores and sends exactly the
        // values sent in this request.
        new LoginService().createInstallationSecretKey(context, params, responseHandler(context, mobileNumber, smsKey));
    }

    /**
     * Built per request, so each reply is tied to its own number and SMS key.
     */
    private AsyncHttpResponseHandler responseHandler(final Context context, final String mobileNumber, final String smsKey) {
        return new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(JSONObject response) {
                ResponseJSON responseJSON = ResponseProcessor.parseJSONResponseObject(response);
                // Only the text code "1", in any letter case, counts as success; any other code
                // shows the server's responseText and stores nothing.
                if (responseJSON.getResponseCode().equalsIgnoreCase("1")) {
                    // The keys come back in a UserKeyVerificationRequest, which ResponseProcessor
                    // leaves in Gson's generic form.
                    UserKeyVerificationRequest keys = GsonUtils.gson.fromJson(
                            GsonUtils.gson.toJson(responseJSON.getResponseObj()), UserKeyVerificationRequest.class);
                    // MobileNumber and MobileNumberTemp both get the same number here.
                    UILApplication.putString(context, "MobileNumber", mobileNumber);
                    UILApplication.putString(context, "MobileNumberTemp", mobileNumber);
                    UILApplication.putString(context, "InstallationSecretKey", keys.getInstallationSecretKey());
                    UILApplication.putString(context, "VerificationKey", keys.getVerificationKey());
                    // All keys are written before the SMS is sent and the screen opened, so the
                    // receiver and the manual screen find the current SMS key when they compare.
                    UILApplication.putString(context, "SmsKey", smsKey);
                    verifyStatus = false;
                    new SMSService().sendSMS(context, mobileNumber, smsKey);
                    // The same screen LoginActivity opens for keys that are not yet verified.
                    Intent intent = new Intent(context, PhoneVerificationManualActivity.class);
                    // The screen gets the number as an extra as well as through preferences.
                    intent.putExtra("MobileNumber", mobileNumber);
                    context.startActivity(intent);
                } else {
                    regiterationResult(context, responseJSON.getResponseText());
                }
            }
        };
    }

    /**
     * Shows any message, local or from the server, as a long toast on the given context.
     */
    public void regiterationResult(Context context, String response) {
        Toast.makeText(context, response, Toast.LENGTH_LONG).show();
    }
}
