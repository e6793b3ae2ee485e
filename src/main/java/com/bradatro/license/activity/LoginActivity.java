/*
 * Chooses the first screen of the login flow from the verification keys saved in preferences, once
 * the device is found online. A fully verified user gets the app-lock passcode fragment. A user
 * who holds the keys and an SMS key but has not verified successfully goes to the manual phone
 * verification activity. Everyone else gets the mobile registration fragment. Both fragments go
 * into the same container after the back stack is emptied, and the back key asks for confirmation
 * before finishing.
 */
package com.bradatro.license.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.bradatro.license.R;
import com.bradatro.license.login.fragment.AppLockFragment;
import com.bradatro.license.login.fragment.RegisterMobileFragment;
import com.bradatro.license.system.notification.IncomingSMSReceiver;
import com.bradatro.license.system.util.NetworkStatus;
import com.bradatro.license.util.StringUtils;
import com.bradatro.license.util.Utility;
import com.bradatro.license.web.api.json.UserKeyVerificationRequest;

@SuppressLint("NewApi")
public class LoginActivity extends FragmentActivity {

	AlertDialog alertDialog = null;
	/**
	 * Static, so the count lasts across instances of this activity for the life of the process and
	 * is never reset here; each verified entry into openLoginForm adds one.
	 */
	public static Integer retryCount = 0;

	final IncomingSMSReceiver smsBroadcastReceiver = new IncomingSMSReceiver();

	private DemoPageAdapter demoPageAdapter;
	private ViewPager viewPager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		// On Lollipop and later the window must draw system bar backgrounds and drop translucent
		// status before a status bar colour takes effect.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
	        Window window = getWindow();
	        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
	        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
	        window.setStatusBarColor(getResources().getColor(R.color.dark_blue));
	    }
		// When offline no form is placed in the container; the user is only told and sent to
		// network settings.
		boolean isOnline = NetworkStatus.getInstance(this).isOnline();
		if (isOnline) {
			openLoginForm();
		} else { // network is in offline
			Toast.makeText(this, "You are not online!!!!", Toast.LENGTH_LONG).show();
			Log.v("Home", "############################" + "You are not online!!!!");
			Utility.displayNetworkSettings(this);
		}
	}

	private void openMobileRegistration() {
		RegisterMobileFragment registerMobile = new RegisterMobileFragment();
		Bundle bundle = new Bundle();
		registerMobile.setArguments(bundle);

		FragmentTransaction transaction = getSupportFragmentManager()
				.beginTransaction();
		String tag = "MobileForm";
		transaction.replace(R.id.registrationForm, registerMobile, tag);
		// popBackStack is queued rather than run at once, so it runs before the commit queued
		// after it, and the stack then holds only this new form.
		clearBackStack(getSupportFragmentManager());
		transaction.addToBackStack(null).commit();
	}

	/**
	 * Pops back to the oldest entry inclusively, which empties the whole stack; with no entries it
	 * does nothing.
	 */
	private void clearBackStack(FragmentManager fragmentManager) {
		if (fragmentManager.getBackStackEntryCount() > 0) {
			FragmentManager.BackStackEntry first = fragmentManager
					.getBackStackEntryAt(0);
			fragmentManager.popBackStack(first.getId(),
					FragmentManager.POP_BACK_STACK_INCLUSIVE);
		}
	}

	private void openLoginForm() {

		SharedPreferences sharedpreferences = getSharedPreferences(
				"BradatroAppSharedPrefs", Context.MODE_PRIVATE);
		String mobileNumber = sharedpreferences.getString("MobileNumber", null);
        String verificationStatus =  sharedpreferences.getString("PhoneVerification", null);
		
		UserKeyVerificationRequest userVerificationKeys = UILApplication.getUserVerficationKeys(getApplicationContext());
		
		// The first branch needs contact number, verification key and installation secret key all
		// non-blank and the stored verification flag true. The second needs the same three keys
		// plus the SMS key, so it is reached only when those keys exist but the flag is false.
		if((StringUtils.isNotBlank(userVerificationKeys.getContactNumber())
				&& StringUtils.isNotBlank(userVerificationKeys.getVerificationKey())
				&& StringUtils.isNotBlank(userVerificationKeys.getInstallationSecretKey())) && userVerificationKeys.getVerificationStatus() ){
			Log.d("MobileNumber", mobileNumber);


			// Example: on the first to fifth verified entries the passcode form opens directly;
			// from the sixth entry on, the retry alert is shown instead.
			retryCount = retryCount + 1 ;
			if(retryCount > 5){
				showAlert();
			}else{
				openPassCodeForm();
			}



		} else if((StringUtils.isNotBlank(userVerificationKeys.getContactNumber())
		&& StringUtils.isNotBlank(userVerificationKeys.getVerificationKey()) 
		&& StringUtils.isNotBlank(userVerificationKeys.getInstallationSecretKey())
		&& StringUtils.isNotBlank(userVerificationKeys.getSmsKey()))){
			
				// The stored mobile number is passed along for manual verification; this activity
				// is not finished, so it stays beneath the new one.
				Intent intent = new Intent(LoginActivity.this, PhoneVerificationManualActivity.class);
				intent.putExtra("MobileNumber", mobileNumber);
				startActivity(intent);

			} else {
				openMobileRegistration();
			}
	}

	private void showAlert(){
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
		dialogBuilder.setTitle("Login Retrying Failed");
		dialogBuilder.setMessage("Retrying login failed for 4 times. So please try again later.");
		dialogBuilder.setPositiveButton("Retry Login", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				// Retrying from the alert opens the passcode form without resetting retryCount, so
				// the alert appears again on the next verified entry.
				openPassCodeForm();
			}
		});
		alertDialog = dialogBuilder.create();
		alertDialog.show();
	}
	
	private void openPassCodeForm() {
		
		AppLockFragment applockFrag = new AppLockFragment();
		Bundle bundle = new Bundle();
		applockFrag.setArguments(bundle);

		FragmentTransaction transaction = getSupportFragmentManager()
				.beginTransaction();
		String tag = "AppLock";
		transaction.replace(R.id.registrationForm, applockFrag, tag);
		clearBackStack(getSupportFragmentManager());
		transaction.addToBackStack(null).commit();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)  {
	    // Returning true consumes the back key, so the activity closes only through the dialog's
	    // Yes button; setCancelable(false) keeps the dialog from being dismissed by back or an
	    // outside touch.
	    if ((keyCode == KeyEvent.KEYCODE_BACK)) {
	    	
	     new AlertDialog.Builder(this)
	     .setMessage("Do you want to exit?")
	     .setCancelable(false)
	     .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
	        public void onClick(DialogInterface dialog, int id) {
	          LoginActivity.this.finish();
	        }
	        })
	     .setNegativeButton("No", null)
	     .show();

	     return true;
	    }
	    else {
	        return super.onKeyDown(keyCode, event);
	    }   
	 }

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}
	
	@Override
	   public boolean onCreateOptionsMenu(Menu menu) 
	   {
	      MenuInflater menuInflater = getMenuInflater();
	      menuInflater.inflate(R.menu.login_menu, menu);
	      
	      return true;
	   }
	
	@Override
	   public boolean onOptionsItemSelected(MenuItem item) 
	   {
	      // Handle item selection
	      switch (item.getItemId()) 
	      {
	         // Only the product demo item is handled here; other items fall through to the default
	         // handling.
	         case R.id.product_demo:
	            
	            Intent demoPageActivity = new Intent(this,DemoPageActivity.class);
	            startActivity(demoPageActivity);
	            
	            return true;
	         default:
	            return super.onOptionsItemSelected(item);
	      }
	   }
}
