/*
 * Runs the panic screen. On first creation it reports the panic to the server for the stored trip,
 * then counts down ten seconds before texting every saved emergency contact. The countdown's
 * onFinish reads the contact list and builds the SMS with the current trip identifier appended. It
 * sends the SMS unless the static smsAlertCancelled flag is set, and resets the flag when it is.
 * Pressing the button during the countdown cancels the timer and shows a dialog that leads back to
 * DashboardActivity; after the countdown the same button goes straight back.
 */
package com.bradatro.license;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.telephony.SmsManager;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.bradatro.license.activity.DashboardActivity;
import com.bradatro.license.activity.UILApplication;
import com.bradatro.license.util.StringUtils;
import com.bradatro.license.util.Utility;
import com.bradatro.license.web.api.json.PanicAlertRequest;
import com.bradatro.license.web.api.services.TripService;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.util.List;

import org.json.JSONObject;

public class SendPanicAlertActivity extends Activity {
    
    AlertDialog alertDialog;
    CountDownTimer timer = null;
    
    /**
     * Static, so it is shared by every instance in the process. onFinish reads it and, when it is
     * true, sends nothing and sets it back to false, so one true value suppresses at most one
     * send.
     */
    public static Boolean smsAlertCancelled = false;
    
    public NotificationManager notificationManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stop_panic_sms);
        
        final TextView mTextField = (TextView)findViewById(R.id.stop_panic_time);
        final TextView sms_text   = (TextView)findViewById(R.id.stop_panic_sms_text);
        
        // The server alert is sent only when a trip id is stored, and only by the first screen, not
        // by one recreated (e.g. the device turned). The SMS countdown runs either way.
        String tripId = UILApplication.getString(this, "UserTripId");
        if(StringUtils.isNotBlank(tripId) && savedInstanceState == null) {
            TripService ts = new TripService();
            PanicAlertRequest req = new PanicAlertRequest();
            req.setTripId(tripId);
            ts.sendPanicAlert(UILApplication.getAppContext(), req, responseHandler());
        }
        
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        
        final Button stopButton = (Button)findViewById(R.id.stop_panic_sms);
        
        UILApplication.getDate(this, "PanicSMSActivationTime");
        
        // Ten seconds in one-second ticks; the SMS step runs only in onFinish, so stopping before
        // then sends nothing.
        timer = new CountDownTimer(10000, 1000) {

            @Override
            public void onTick(long millisUntilFinished) {
                // Integer division truncates, so 4500 ms left shows "4".
                mTextField.setText(""+millisUntilFinished/1000);
            }

            @Override
            public void onFinish() {
                // "Sent" shows only when an SMS went out; otherwise the screen says why none did.
                mTextField.setText("Not sent");
                sms_text.setText("No emergency contact added.");
                
                // Once the countdown is over, the button no longer cancels anything; it clears the
                // task and opens DashboardActivity.
                stopButton.setText("Back to trip");
                stopButton.setBackgroundColor(getResources().getColor(R.color.green));
                stopButton.setOnClickListener(new OnClickListener() {
                    
                    @Override
                    public void onClick(View v) {        
                        Intent intent = new Intent(getApplicationContext(), DashboardActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);                  
                    }
                });

                // A blank contact list means no SMS and no toast, and the screen keeps the "Not
                // sent" text set just above.
                String defaultNumbers = UILApplication.getString(getApplicationContext(), "EmergencyContactList");
                if(StringUtils.isNotBlank(defaultNumbers)) {
                    List<String> contactNumbers = Utility.convertToListString(defaultNumbers);            
                    String panicSMS = getString(R.string.panic_sms_text);
                    String currentTripUID = UILApplication.getString(getApplicationContext(), "CurrentTripUID");
                    
                    // The trip identifier goes at the end of the localized SMS text, so every
                    // contact gets the same message.
                    panicSMS = panicSMS+" View the track "+"http://short-link.example/?q="+currentTripUID;
                    
                    if(!smsAlertCancelled) {
                        // When Utility.validListSize rejects the list, no SMS goes out and a toast
                        // reports that no contact was added.
                        if(Utility.validListSize(contactNumbers)) {          
                            int sent = 0;
                            for(String num:contactNumbers) {
                                SmsManager smsManager = SmsManager.getDefault();
                                // Sends one SMS per trimmed number, with no sent or delivery
                                // intents. A number that throws is logged and skipped, and the
                                // others still get the SMS.
                                try {
                                    smsManager.sendTextMessage(num.trim(), null, panicSMS, null, null);
                                    sent++;
                                } catch (Exception e) {
                                    Log.e("Panic SMS", "SMS to an emergency contact failed", e);
                                }
                            }                   
                            // Success is judged by sent, which counts the numbers whose
                            // sendTextMessage call did not throw. For example, three numbers with
                            // one failing give sent = 2, the green "Sent" state and a toast naming
                            // 2 contacts; all three failing leave the stop_sms text instead.
                            if(sent > 0) {
                                mTextField.setText("Sent");
                                sms_text.setText(getString(R.string.sms_sent_successfully));
                                mTextField.setTextColor(Color.parseColor("#15BF3F"));
                            }
                            else {
                                sms_text.setText(getString(R.string.stop_sms));
                            }
                            // Toasts use the application context and are skipped when it is null.
                            if(UILApplication.getAppContext() != null) {
                                Toast.makeText(UILApplication.getAppContext(), "Panic alert sent to "+sent+" contacts.", Toast.LENGTH_LONG).show();
                            }
                        }
                        else {
                            if(UILApplication.getAppContext() != null) {
                                Toast.makeText(UILApplication.getAppContext(), "No emergency contact added.", Toast.LENGTH_LONG).show();                                
                            }
                        }
                    }
                    else {
                        // A cancelled countdown uses up the flag here, so the next panic screen
                        // sends normally.
                        smsAlertCancelled = false;
                        sms_text.setText(getString(R.string.stop_sms));
                    }
                    Log.i("Panic SMS", "SMS Sent Successfully");
                }
            }
        }.start();
        
        stopButton.setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // Cancelling before onFinish means this screen sends no SMS; the flag is cleared
                // as well.
                timer.cancel();
                smsAlertCancelled = false;
                showThanksAlert();
            }
        });
        
    }

    /**
     * A screen destroyed to be recreated (e.g. the device turned) stops its countdown, so that
     * only the new screen's countdown sends the SMS.
     */
    @Override
    protected void onDestroy() {
        if(isChangingConfigurations()) {
            timer.cancel();
        }
        super.onDestroy();
    }

    /**
     * Only success is handled, and only by a log line. Other outcomes fall to
     * JsonHttpResponseHandler's default handling, and the SMS countdown runs on regardless of the
     * server's answer.
     */
    private AsyncHttpResponseHandler responseHandler() {
        return new JsonHttpResponseHandler() {
            
            @Override
            public void onSuccess(JSONObject response) {
                Log.i("Panic Alert","App alert sent to your selected contacts.");
            }           
        };
    }
    
    /**
     * The dialog cannot be cancelled, so it can be left only through OK. OK clears the task and
     * starts DashboardActivity, so Back does not return to the panic screen.
     */
    private void showThanksAlert() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(false);
        builder.setTitle("Panic SMS Stopped");
        builder.setMessage(getString(R.string.stop_sms));
        
        builder.setNegativeButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                Intent intent = new Intent(getApplicationContext(), DashboardActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);  
            }
        });       
        
        alertDialog = builder.create();
        alertDialog.show();
    }
}
