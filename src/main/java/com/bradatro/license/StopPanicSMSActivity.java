/*
 * Counts down to a stored panic SMS activation time and lets the user stop it; this screen never
 * sends an SMS itself. onCreate reads the activation time, and while Utility.calDiff reports time
 * left, it shows the remaining seconds. The stop button then records STOP under StopPanicSMS,
 * cancels the timer and the ShakerService notification, and shows a dialog that leads to
 * DashboardActivity. When no time is left, or once the countdown ends, the screen shows the sent
 * state and the button only returns to DashboardActivity.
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
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;

import com.bradatro.license.activity.DashboardActivity;
import com.bradatro.license.activity.UILApplication;
import com.bradatro.license.system.services.ShakerService;
import com.bradatro.license.util.Utility;

import java.util.Date;

public class StopPanicSMSActivity extends Activity {
    
    AlertDialog alertDialog;
    CountDownTimer timer = null;
    
    public NotificationManager notificationManager;   

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stop_panic_sms);
        
        final TextView mTextField = (TextView)findViewById(R.id.stop_panic_time);
        final TextView sms_text   = (TextView)findViewById(R.id.stop_panic_sms_text);
        
            
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        
        final Button stopButton = (Button)findViewById(R.id.stop_panic_sms);
        
        Date activationTime = UILApplication.getDate(this, "PanicSMSActivationTime");
        // The value is passed to CountDownTimer as milliseconds: a diff of 7500 shows 7, 6 and so
        // on before onFinish, while zero or a negative value skips the timer entirely.
        Long diff = Utility.calDiff(new Date(), activationTime);
        if(diff > 0) {
            timer = new CountDownTimer(diff, 1000) {

                @Override
                public void onTick(long millisUntilFinished) {
                    mTextField.setText("" + millisUntilFinished / 1000);
                }

                @Override
                public void onFinish() {
                    // onFinish only changes the views; nothing is sent from here.
                    mTextField.setText("Sent");
                    sms_text.setText(getString(R.string.sms_sent_successfully));
                    mTextField.setTextColor(Color.parseColor("#15BF3F"));

                    stopButton.setText("Back to trip");
                    stopButton.setBackgroundColor(getResources().getColor(R.color.green));
                    stopButton.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(getApplicationContext(),
                                    DashboardActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                    | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(intent);
                        }
                    });
                }
            }.start();
            
            stopButton.setOnClickListener(new OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    // Stores STOP under StopPanicSMS in app storage, the only effect of this
                    // button that outlives the screen.
                    UILApplication.putString(getApplicationContext(), "StopPanicSMS", "STOP");
                    timer.cancel();
                    // Removes the notification posted under ShakerService.NOTIFICATION.
                    notificationManager.cancel(ShakerService.NOTIFICATION);
                    showThanksAlert();
                }
            });
        }
        else {
            // No time left, so the sent state shows at once and timer stays null.
            mTextField.setText("Sent");
            sms_text.setText(getString(R.string.sms_sent_successfully));
            mTextField.setTextColor(Color.parseColor("#15BF3F"));

            stopButton.setText("Back to trip");
            stopButton.setBackgroundColor(getResources().getColor(R.color.green));
            stopButton.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getApplicationContext(),
                            DashboardActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                            | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                }
            });
        }
    }
    
    @Override
    protected void onDestroy() {
        // The countdown only updates this screen's views; a screen opened again starts its own.
        if(timer != null) {
            // timer is null when onCreate found no time left.
            timer.cancel();
        }
        super.onDestroy();
    }
    
    /**
     * Non-cancelable, so only OK closes it; OK clears the task and opens DashboardActivity.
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
