/*
 * Lets the user change the phone number on their account. The button checks the entered number
 * with Utility.validatePhoneNumber, ignores it when it matches the stored MobileNumber, and
 * requires the terms checkbox before asking the server, through LoginService, whether the number
 * can be used. A response code of "1" starts verification of the new number and shows a waiting
 * dialog; any other code shows the account-exists dialog. Input errors turn the number red and
 * show a toast until the user edits the field.
 */
package com.bradatro.license;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import com.bradatro.license.activity.UILApplication;
import com.bradatro.license.util.Utility;
import com.bradatro.license.web.api.json.ResponseJSON;
import com.bradatro.license.web.api.services.LoginService;
import com.bradatro.license.web.api.support.ResponseProcessor;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;

import org.json.JSONObject;

public class UpdateContactActivity extends Activity {
    private AlertDialog alertDialog = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.update_contact_activity);
        // Pans the window instead of resizing it, so the focused number field stays visible above
        // the keyboard.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        final Button button = (Button)findViewById(R.id.signup_btn);

        final EditText mobileNumber = (EditText)findViewById(R.id.mobile_number_text);
        mobileNumber.setHintTextColor(Color.parseColor("#FFFFFF"));

        button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean userAcceptedTerms = ((CheckBox)findViewById(R.id.accept_terms_checkbox)).isChecked();

                String contactNumber = UILApplication.getString(getApplicationContext(), "MobileNumber");
                EditText mobileText =(EditText)findViewById(R.id.mobile_number_text);
                String mobileNumber = mobileText.getText().toString();

                if(Utility.validatePhoneNumber(mobileNumber)) {
                    // A number equal to the stored one (ignoring case) does nothing: no request
                    // and no message.
                    if(!mobileNumber.equalsIgnoreCase(contactNumber)) {
                        // The terms are checked before any request; when unchecked, only the
                        // accept_terms error is shown.
                        if(userAcceptedTerms) {
                            checkContactNumber(getApplicationContext(), mobileNumber);
                        }
                        else {
                            regiterationResult(getString(R.string.accept_terms));
                        }
                    }
                }
                else {
                    regiterationResult(getString(R.string.invalid_mobile_number));
                }
            }
        });

        EditText text = (EditText)findViewById(R.id.mobile_number_text);
        text.setOnKeyListener(onSoftKeyboardDonePress);
    }

    /**
     * Returning false leaves every key, Done included, to the field's default handling.
     */
    private OnKeyListener onSoftKeyboardDonePress = new OnKeyListener(){
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            return false;
        }
    };

    private AsyncHttpResponseHandler checkContactResponseHandler(final String contactNumber) {
        return new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(JSONObject response) {
                ResponseJSON responseJSON = ResponseProcessor.parseJSONResponseObject(response);
                // Only the code "1" leads to verification; every other code shows the
                // account-exists dialog.
                if(responseJSON.getResponseCode().equalsIgnoreCase("1")) {
                    verifyPhoneNumber(contactNumber);
                }
                else {
                    showAccountExistAlert();
                }
            }
        };
    }

    /**
     * The button closes the dialog through the alertDialog field, which points at this dialog
     * because it is assigned before show().
     */
    private void showAccountExistAlert(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        LayoutInflater inflater = getLayoutInflater();
        builder.setView(inflater.inflate(R.layout.dialog_thank_you, null));
        builder.setCancelable(true);
        builder.setPositiveButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                alertDialog.dismiss();
            }
        });
        alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * A null context sends no request and shows nothing.
     */
    private void checkContactNumber(Context context, String mobileNumber) {
        if(context != null) {
            LoginService ls = new LoginService();
            ls.checkContactNumber(context, mobileNumber, checkContactResponseHandler(mobileNumber));
        }
    }

    /**
     * Asks LoginService to verify the new number, then shows the waiting dialog straight away
     * without waiting for a reply.
     */
    private void verifyPhoneNumber(String mobileNumber) {
        LoginService ls = new LoginService();
        ls.verifyUserNewContact(getApplicationContext(), mobileNumber);
        showWaitAlert();
    }

    /**
     * The dialog has no buttons and keeps the default cancelable setting, so Back closes it.
     */
    private void showWaitAlert() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        LayoutInflater inflater = getLayoutInflater();
        builder.setView(inflater.inflate(R.layout.dialog_register, null));
        builder.setTitle(getString(R.string.verifying_contact_number));

        alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Each call adds one more TextWatcher; they all set black, so the first edit after any error
     * restores the normal colour.
     */
    public void regiterationResult(String response) {
        final EditText mobileText =(EditText)findViewById(R.id.mobile_number_text);
        mobileText.setTextColor(Color.RED);
        Toast.makeText(getApplicationContext(), response, Toast.LENGTH_LONG).show();

        mobileText.addTextChangedListener(new TextWatcher() {
            EditText mobileText =(EditText)findViewById(R.id.mobile_number_text);
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                mobileText.setTextColor(Color.BLACK);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                mobileText.setTextColor(Color.BLACK);
            }

            @Override
            public void afterTextChanged(Editable s) {

                mobileText.setTextColor(Color.BLACK);
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.cancel_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {

        // The cancel item finishes the activity; the superclass method is still called for every
        // item.
        if (item.getItemId() == R.id.cancel) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
