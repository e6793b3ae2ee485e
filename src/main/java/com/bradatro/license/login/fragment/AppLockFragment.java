/*
 * Shows the pass-code form, builds a LoginRequest from the keys UILApplication stored during
 * verification plus the typed code, and sends it asynchronously through LoginService.openAppLock.
 * The reply handler either clears the retry counter and restarts the task at DashboardActivity, or
 * raises LoginActivity.retryCount and shows a toast, so LoginActivity and this fragment share that
 * static count.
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
import com.bradatro.license.activity.DashboardActivity;
import com.bradatro.license.activity.LoginActivity;
import com.bradatro.license.activity.UILApplication;
import com.bradatro.license.system.util.DeviceInfo;
import com.bradatro.license.util.StringUtils;
import com.bradatro.license.web.api.json.LoginRequest;
import com.bradatro.license.web.api.json.ResponseJSON;
import com.bradatro.license.web.api.json.UserKeyVerificationRequest;
import com.bradatro.license.web.api.services.LoginService;
import com.bradatro.license.web.api.support.ResponseProcessor;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;

import org.json.JSONObject;

/**
 * Pass code form of a verified install. The code goes with the stored keys to
 * login/open_app_lock; the server's "1" opens a session and the dashboard, anything else leaves
 * the form in place.
 */
public class AppLockFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.app_lock_fragment, container, false);
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Button unlock_btn = (Button) view.findViewById(R.id.unlock_btn);
        unlock_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Read when the button is tapped, so the latest typing is used.
                String passCode = ((EditText) view.findViewById(R.id.pass_code_text)).getText().toString();
                // A blank code sends nothing.
                if (StringUtils.isNotBlank(passCode)) {
                    // The text is sent as typed, without trimming; the fragment's activity is the
                    // context for both the request and the reply.
                    openAppLock(getActivity(), passCode);
                }
            }
        });
    }

    /**
     * The same request LoginService.createNewSession builds, with the typed pass code added.
     */
    private void openAppLock(Context context, String passCode) {
        // Contact number, SMS key, installation key and verification key all come from this one
        // stored object; only the server secret is read separately.
        UserKeyVerificationRequest keys = UILApplication.getUserVerficationKeys(context);
        LoginRequest loginReq = new LoginRequest();
        loginReq.setContactNumber(keys.getContactNumber());
        loginReq.setPhoneVerificationCode(keys.getSmsKey());
        // Read from the app's stored strings under the ServerSecretKey name.
        loginReq.setServerSecretCode(UILApplication.getString(context, "ServerSecretKey"));
        // Device details are collected fresh for each attempt.
        loginReq.setDeviceInfo(DeviceInfo.getSystemInfo(context));
        loginReq.setInstallationSecretKey(keys.getInstallationSecretKey());
        loginReq.setVerificationKey(keys.getVerificationKey());
        loginReq.setPasscode(passCode);
        new LoginService().openAppLock(context, loginReq, responseHandler(context));
    }

    private AsyncHttpResponseHandler responseHandler(final Context context) {
        return new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(JSONObject response) {
                // Only a reply that the client library parses as a JSON object reaches this
                // method.
                ResponseJSON responseJSON = ResponseProcessor.parseJSONResponseObject(response);
                // The code is compared to "1" ignoring case; any other code, for example "0",
                // counts as a refusal.
                if (responseJSON.getResponseCode().equalsIgnoreCase("1")) {
                    // A successful unlock resets the shared counter, so earlier refusals no longer
                    // count toward the alert.
                    LoginActivity.retryCount = 0;
                    Intent intent = new Intent(context, DashboardActivity.class);
                    // NEW_TASK with CLEAR_TASK empties the current task, so Back from the
                    // dashboard cannot return to the lock screen.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    context.startActivity(intent);
                } else {
                    // A refused code counts as a failed login: LoginActivity shows its alert once
                    // the count passes five.
                    LoginActivity.retryCount = LoginActivity.retryCount + 1;
                    Toast.makeText(context, R.string.wrong_pass_code, Toast.LENGTH_LONG).show();
                }
            }
        };
    }
}
