/*
 * Lets the user type the SMS code they received and submit it to finish phone verification, using
 * the mobile number stored earlier under "MobileNumberTemp". onViewCreated wires two controls. The
 * restart link clears the stored verification keys and reopens LoginActivity in a fresh task. The
 * verify button sends a non-blank code through verifyUserPhoneWithSmsKey, whose handler from
 * responseHandler reads the reply. On response code "1" it stores the server's contact number,
 * secret, verification key and a success flag, sets RegisterMobileFragment.verifyStatus and opens
 * the dashboard; on any other code it shows a toast.
 */
package com.bradatro.license.trips.fragments;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.bradatro.license.R;
import com.bradatro.license.activity.LoginActivity;
import com.bradatro.license.activity.UILApplication;
import com.bradatro.license.login.fragment.RegisterMobileFragment;
import com.bradatro.license.util.StringUtils;
import com.bradatro.license.web.api.json.LoginResponse;
import com.bradatro.license.web.api.json.ResponseJSON;
import com.bradatro.license.web.api.services.LoginService;
import com.bradatro.license.web.api.support.ResponseProcessor;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;

import org.json.JSONObject;

public class PhoneVerificationManualFragment extends Fragment {
    AlertDialog alertDialog;
    /**
     * Static, so the count belongs to the class rather than to one fragment instance; the restart
     * link resets it to zero.
     */
    private static int codeFailCount=0;
    /**
     * The bundle is attached as the fragment's arguments, which the framework keeps when it
     * recreates the fragment.
     */
    public static PhoneVerificationManualFragment newInstance(Bundle args) {
        PhoneVerificationManualFragment fragment = new PhoneVerificationManualFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public PhoneVerificationManualFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_phone_verification_manual, container, false);
        return rootView;
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // ADJUST_PAN shifts the window, rather than resizing it, so the focused code field stays
        // visible above the soft keyboard.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        // Views are looked up through the activity, not the inflated view, so these ids must
        // resolve within the activity's current layout.
        final EditText sms_key_code_text = (EditText) getActivity().findViewById(R.id.sms_key_code);
        sms_key_code_text.setHintTextColor(Color.parseColor("#FFFFFF"));
        // Read once when the view is created and captured by the verify listener, so later changes
        // to "MobileNumberTemp" are not seen by this screen.
        final String mobileNumber = UILApplication.getString(getActivity(),"MobileNumberTemp");
        TextView restart_verification_process = (TextView) getActivity().findViewById(R.id.restart_verification_process);
        restart_verification_process.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the count and the stored keys first means LoginActivity starts with no
                // pending verification. CLEAR_TASK together with NEW_TASK empties the current
                // task, so Back cannot return here.
                codeFailCount = 0;
                UILApplication.removeKey(getActivity(),"SmsKey");
                UILApplication.removeKey(getActivity(),"VerificationKey");
                UILApplication.removeKey(getActivity(),"Successfulverification");
                Intent intent = new Intent(getActivity(), LoginActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
                        | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        });
        Button verify_mobile_btn = (Button)getActivity().findViewById(R.id.verify_mobile_btn);
        verify_mobile_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String sms_key_code = "";
                // Looked up again at click time so the text read is whatever the field holds when
                // the button is pressed.
                EditText sms_key_code_text = (EditText) getActivity().findViewById(R.id.sms_key_code);
                if(sms_key_code_text.getText() != null){
                    sms_key_code = sms_key_code_text.getText().toString();
                }
                // Empty or whitespace-only input does nothing: no request is sent and no message
                // is shown.
                if(StringUtils.isNotBlank(sms_key_code)) {
                    verifyUserPhoneWithSmsKey(getActivity(),mobileNumber,sms_key_code);
                }
            }
        });
    }

    private void showWaitAlert() {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(getActivity().getLayoutInflater().inflate(R.layout.dialog_loading, null));
        builder.setCancelable(true);
        alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * The number and key are saved before the request goes out, so they stay stored even when the
     * server rejects the key. On success the number is overwritten with the server's contact
     * number.
     */
    private void verifyUserPhoneWithSmsKey(Context context, String phoneNumber, String smsKey){
        LoginService ls  = new LoginService();
        UILApplication.putString(context,"MobileNumber",phoneNumber);
        UILApplication.putString(context,"SmsKey",smsKey);
        ls.registerVerifiedAccount(context, smsKey, responseHandler(context));
    }


    /**
     * Only onSuccess(JSONObject) is overridden, so transport failures produce no message or state
     * change from this class.
     */
    private AsyncHttpResponseHandler responseHandler(final Context context) {

        return new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(JSONObject response) {
                ResponseJSON<LoginResponse> loginResponseJSON = ResponseProcessor.parseJSONResponseObject(response);
                // The code is compared as a string, ignoring case; only "1" counts as verified.
                if(loginResponseJSON.getResponseCode().equalsIgnoreCase("1")){
                    LoginResponse resp = loginResponseJSON.getResponseObj();
                    Log.d("Response",loginResponseJSON.getResponseText());
                    Toast.makeText(context, loginResponseJSON.getResponseText(), Toast.LENGTH_LONG).show();
                    // These values are saved before openDashboard runs, so they are already stored
                    // when the dashboard starts.
                    UILApplication.putString(context,"MobileNumber",resp.getContactNumber());
                    UILApplication.putString(context,"ServerSecretKey",resp.getServerSecretCode());
                    UILApplication.putString(context,"VerificationKey",resp.getVerificationKey());
                    UILApplication.putBoolean(context,"Successfulverification",true);
                    RegisterMobileFragment.verifyStatus = true;
                    openDashboard(context);
                }else{
                    Log.d("Response","Looks like wrong SMS key");
                    regiterationResult(context,"Invalid key. Enter correct key or request another SMS key.");
                }
            }

        };
    }
    /**
     * The target activity is named by package and class strings rather than a class literal.
     * NEW_TASK lets a non-activity context start it, and CLEAR_TASK drops the verification screens
     * from the back stack.
     */
    private void openDashboard(Context context) {
        Intent intent = new Intent();
        intent.setClassName("com.bradatro.license", "com.bradatro.license.activity.DashboardActivity");
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtra("CreatedNewSession",true);
        context.startActivity(intent);
    }

    /**
     * Shows the given message as a long toast on the supplied context.
     */
    public void regiterationResult(Context context,String response){
        Toast.makeText(context, response, Toast.LENGTH_LONG).show();
    }

}
