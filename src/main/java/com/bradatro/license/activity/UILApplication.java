/*
 * Keeps the application context in a static field at startup and configures the shared image
 * loader, the shared Gson instance and default location settings. The static helpers read and
 * write single typed values in one preferences file. When a caller passes a null context they fall
 * back to the stored one, so they rely on onCreate having run first. getUserVerficationKeys
 * gathers the stored verification keys into one request object that the login screen inspects.
 */
package com.bradatro.license.activity;

import android.annotation.TargetApi;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import com.bradatro.license.contants.DevelopmentEnvConstant;
import com.bradatro.license.util.GsonUtils;
import com.bradatro.license.web.api.json.UserKeyVerificationRequest;
import com.google.gson.GsonBuilder;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import java.util.Date;

/**
 * Application subclass that holds the process-wide Context and wraps the BradatroAppSharedPrefs
 * preferences file.
 */
public class UILApplication extends Application {

	/**
	 * Set in onCreate and null until then.
	 */
	private static Context context;

	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
    public void onCreate() {
        super.onCreate();
		context = getApplicationContext();
		initImageLoader(getApplicationContext());
    }

	public static void initImageLoader(Context context) {
		// This configuration tuning is custom. You can tune every option, you
		// may tune some of them,
		// or you can create default configuration by
		// ImageLoaderConfiguration.createDefault(this);
		// method.
        ImageLoaderConfiguration.Builder config = new ImageLoaderConfiguration.Builder(
                context);
        // NORM_PRIORITY is 5, so loader threads run at priority 3, below normal work.
        config.threadPriority(Thread.NORM_PRIORITY - 2);
        config.denyCacheImageMultipleSizesInMemory();
        config.diskCacheFileNameGenerator(new Md5FileNameGenerator());
        config.diskCacheSize(10 * 1024 * 1024); // 10 MiB
        // LIFO handles the most recently queued display task first.
        config.tasksProcessingOrder(QueueProcessingType.LIFO);
        if (DevelopmentEnvConstant.DEV_SETTINGS_ON) {
            config.writeDebugLogs();
		}
		// Initialize ImageLoader with configuration.
		ImageLoader.getInstance().init(config.build());
		
		// getInt returns 0 for a missing key, so on a first run, or when a zero or negative value
		// is stored, the default of 100 is written; a positive stored value is kept.
		Integer distance_setting = getInt(context, "LocationServiceDistanceSetting");
		if (distance_setting <= 0){
			putInt(context, "LocationServiceDistanceSetting", 100);
		}
		gsonBuilder();
		
		// Same seeding rule: an absent or non-positive time setting becomes 20000.
		Integer time_setting = getInt(context, "LocationServiceTimeSetting");
		if (time_setting <= 0){
			putInt(context, "LocationServiceTimeSetting", 20000);
		}
		
	}
	
	
	/**
	 * Registers both a serializer and a deserializer for Date on one builder; Gson keeps them as
	 * separate adapters, so writing and reading Dates both use the GsonUtils handlers. Each call
	 * replaces the static GsonUtils.gson.
	 */
	public static void gsonBuilder(){
		GsonBuilder builder = new GsonBuilder();	
		builder.registerTypeAdapter(Date.class, GsonUtils.customDateJsonSerializer);
		builder.registerTypeAdapter(Date.class, GsonUtils.customDateJsonDeserializer);
		GsonUtils.gson = builder.create();
	}
	
	/**
	 * Every helper goes through here, so all keys live in the same private file that LoginActivity
	 * also reads directly.
	 */
	public static SharedPreferences getSharedPreferences(Context context) {
		return context.getSharedPreferences("BradatroAppSharedPrefs", Context.MODE_PRIVATE);
	}

	public static String getString(Context context,String key) {
		if (context == null)
			context = getAppContext();
		SharedPreferences sharedpreferences = getSharedPreferences(context);
		// Absent keys give null, not an empty string.
		return sharedpreferences.getString(key, null);
	}


	public static Boolean getBoolean(Context context,String key) {
		if (context == null)
			context = getAppContext();
		SharedPreferences sharedpreferences = getSharedPreferences(context);
		// Absent keys read as false.
		return sharedpreferences.getBoolean(key, false);
	}

	public static void putString(Context context,String key, String value) {
		if (context == null)
			context = getAppContext();
		SharedPreferences sharedpreferences = getSharedPreferences(context);
		final SharedPreferences.Editor editor = sharedpreferences.edit().putString(key, value);
		// commit writes synchronously on the calling thread; its success result is ignored.
		editor.commit();
	}

	

	public static void putBoolean(Context context,String key, Boolean value) {
		if (context == null)
			context = getAppContext();
		SharedPreferences sharedpreferences = getSharedPreferences(context);
		final SharedPreferences.Editor editor = sharedpreferences.edit().putBoolean(key, value);
		editor.commit();
	}
	
	public static void putInt(Context context,String key, int value) {
		if (context == null)
			context = getAppContext();
		SharedPreferences sharedpreferences = getSharedPreferences(context);
		final SharedPreferences.Editor editor = sharedpreferences.edit().putInt(key, value);
		editor.commit();
	}

	public static int getInt(Context context,String key) {
		if (context == null)
			context = getAppContext();
		SharedPreferences sharedpreferences = getSharedPreferences(context);
		return sharedpreferences.getInt(key, 0);
	}

    public static void putDate(Context context,String key, Date value) {
		if (context == null)
			context = getAppContext();
		SharedPreferences sharedpreferences = getSharedPreferences(context);
        // A null date writes nothing, leaving any earlier value under the key in place.
        if (value != null) {
            long dateMillis = value.getTime();
            final SharedPreferences.Editor editor = sharedpreferences.edit().putLong(key, dateMillis);
            editor.commit();
        }
    }

	
    public static Date getDate(Context context,String key) {
		if (context == null)
			context = getAppContext();
		SharedPreferences sharedpreferences = getSharedPreferences(context);
        // Zero doubles as the marker for an absent key, so a stored date of exactly the epoch
        // reads back as null.
        Long dateMillis = sharedpreferences.getLong(key, 0);
        Date myDate = null;
        if (dateMillis != 0){
            myDate =  new Date(dateMillis);
        }
        return myDate;
    }
    
    public static void removeKey(Context context,String key) {
		if (context == null)
			context = getAppContext();
		SharedPreferences sharedpreferences = getSharedPreferences(context);
		final SharedPreferences.Editor editor = sharedpreferences.edit().remove(key);
		editor.commit();
	}
    
    /**
     * Reads seven string keys and the "Successfulverification" flag, which is false when unset;
     * the contact number comes from the "MobileNumber" key, and unset strings stay null in the
     * result.
     */
    public static UserKeyVerificationRequest getUserVerficationKeys(Context context){
    	if (context == null)
			context = getAppContext();
    	String installationKey = getString(context,"InstallationKey");
		String installationSecretKey = getString(context,"InstallationSecretKey");
		String verificationKey = getString(context,"VerificationKey");
		String passKey = getString(context,"PassKey");
		String smsKey = getString(context,"SmsKey");
		String contactNumber = getString(context,"MobileNumber");
		String newContactNumber = getString(context,"NewMobileNumber");
		Boolean verificationStatus = getBoolean(context,"Successfulverification");
		UserKeyVerificationRequest vrequest = new UserKeyVerificationRequest();
		vrequest.setContactNumber(contactNumber);
		vrequest.setInstallationKey(installationKey);
		vrequest.setInstallationSecretKey(installationSecretKey);
		vrequest.setPassKey(passKey);
		vrequest.setSmsKey(smsKey);
		vrequest.setNewContactNumber(newContactNumber);
		vrequest.setVerificationKey(verificationKey);
		vrequest.setVerificationStatus(verificationStatus);
		return vrequest;
    }

    public static Context getAppContext() {
        return UILApplication.context;
    }


	
}
