/*
 * Sends one SMS through the default SmsManager, putting a fixed welcome text before the given
 * content, and shows a toast for the attempt. Any exception shows a failure toast and returns
 * false.
 */
package com.bradatro.license.system.services;

import android.content.Context;
import android.telephony.SmsManager;
import android.widget.Toast;

public class SMSService 
{
    
    private static final String MESSAGE_PREFIX = "Welcome to Pocket Khaki. Your verification code is ";
    
    /**
     * 
     * Send SMS to a number
     * 
     * @param context
     * @param phoneNo
     * @param content
     * @return boolean
     */
    
    public boolean sendSMS(final Context context, String phoneNo, String content)
    {
        
        boolean isSent = false;
        
        try 
        {
            SmsManager smsManager = SmsManager.getDefault();
            // The sent and delivery PendingIntents are null, so true means only that the call
            // returned without throwing, not that the message arrived.
            smsManager.sendTextMessage(phoneNo, null, MESSAGE_PREFIX+content, null, null);
            Toast.makeText(context, "Please wait. We are trying to verify your phone number. Local SMS charges may apply.", Toast.LENGTH_LONG).show();
            isSent=true;
        } catch (Exception e) 
        {
            
            Toast.makeText(context,"SMS faild, please try again later!",
                    Toast.LENGTH_LONG).show();
            e.printStackTrace();
            isSent=false;
        } 
        
        return isSent;
        
    }
    
    
}
