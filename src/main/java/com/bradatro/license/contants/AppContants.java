/*
 * Collects app-wide constants: preference file and key names, intent extra names, SMS prefixes and
 * a few fixed values. Only the literal text of each value matters to a lookup by that key.
 * Renaming a constant keeps its key, while editing its text yields a different key.
 */
package com.bradatro.license.contants;

public class AppContants {
	public static final String PROJECT_NUMBER = "YOUR_GCM_PROJECT_NUMBER";
	public static final String SHARED_PREF_NAME = "BradatroAppSharedPrefs";

	public static final String DEVICE_ID = "DeviceId";
	public static final String PREF_TRIP_ID = "UserTripId";
	public static final String PREF_TRIP_TYPE = "UserTripType";
	public static final String PREF_TRIP_STATE = "UserTripState";
	public static final String PREF_INSTALLATION_KEY = "InstallationKey";
	public static final String PREF_INSTALLATION_SECRET_KEY = "InstallationSecretKey";
	
	public static final String PROPERTY_APP_VERSION_NAME = "app_version_number";
	public static final String PROPERTY_REG_ID = "registration_id";
	public static final String PREF_USER_PROFILE_NAME = "UserProfileName";
	/**
	 * Unlike the PROPERTY_ names around it, this holds a version value itself rather than a key
	 * name.
	 */
	public static final String PROPERTY_APP_VERSION = "0.0.1";

	public static final String PREF_MOBILE_NUMBER = "MobileNumber";
	public static final String PREF_FIRST_NAME = "UserFirtName";
	public static final String PREF_LAST_NAME = "UserLastName";
	public static final String PREF_PASSKEY = "PassKey";
	public static final String PREF_SMSKEY = "SmsKey";
	public static final String PREF_STOP_SMS = "StopPanicSMS";

	public static final String REGISTRATION_NEXT_TRIAL_TIME = "RegistrationTrialTime";

	public static final String PREF_EMERGENCY_CONTACTS = "EmergencyContactList";
	public static final String PANIC_SMS_ACTIVATION_TIME = "PanicSMSActivationTime";

	// Overall information about the contents of a message. This is string constant
	public static final String EXTRA_MESSAGE = "message";

	public static final String PREF_NEW_SESSION = "CreatedNewSession";
	public static final String PREF_SERVER_SECRET_KEY = "ServerSecretKey";
	public static final String PREF_SESSION_EXPIRY_TIME = "SessionExpiryTime";

	/**
	 * These are boxed Integers. The values 0 and 1 fall inside Integer's cache of -128 to 127, so
	 * autoboxed copies are the same objects, but equals is the comparison that holds for every
	 * value.
	 */
	public static final Integer ACTION_NEW_REGISTRATION = 0;
	public static final Integer ACTION_UPDATE_REGISTRATION = 1;

	public static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

	/**
	 * "UPK" does not start with "PK", so a prefix test for one of these never accepts the other.
	 */
	public static final String REGISTER_SMS_PREFIX = "PK";
	public static final String UPDATE_CONTACT_SMS_PREFIX = "UPK";
	public static final String PREF_PASS_CODE = "PassCode";
	public static final String NEW_MOBILE_NUMBER = "NewMobileNumber";
	public static final String PREF_LOCATION_SERVICE_STARTED = "LocationServiceStarted";
	public static final String PREF_LOCATION_UPDATE_DISTANCE_SETTING = "LocationServiceDistanceSetting";
	public static final String PREF_LOCATION_UPDATE_TIME_SETTING = "LocationServiceTimeSetting";
	public static final String PREF_LOCATION_TRACKING_STARTED = "LocationTrackingStarte";
	public static final String PREF_SHAKER_SERVICE_SETTING = "ShakerServiceSetting";
	public static final String PREF_VERIFIED_SUCCESSFULLY = "Successfulverification";
	public static final String PREF_VERIFICATION_KEY = "VerificationKey";
	public static final String PREF_PHONE_VERIFICATION = "PhoneVerification";
	public static final String PREF_MOBILE_NUMBER_TEMP = "MobileNumberTemp";

	public static final String CURRENT_LATITUDE = "latitude";
	public static final String CURRENT_LONGITUDE = "longitude";
	public static final String CURRENT_TRIP_UID = "CurrentTripUID";
	public static final String DEMO_SEEN = "DemoSeen";
	public static final String LAST_KNOWN_LOCATION = "LastKnownLocation";

	/**
	 * Boxed, so it is unboxed automatically wherever an int is needed.
	 */
	public static final Integer MAX_RESULT_COUNT = 20;
	public static final String IMAGE_URL = "ImageURL";

	public static final String NEAREST_AREA = "nearest_area";
	public static final String NEAREST_RETAILER = "nearest_retailer";

	// Intent constants
	public static final String ARGS_VEHICLE_NOT_FOUND = "vehicle_not_found";
	public static final String ARGS_NEW_TRIP_FLAG = "newTripFlag";
	public static final String ARGS_NEW_DRIVER_FLAG = "newDriverFlag";
	public static final String INTIALIZE_NEARBY_FRAGMENT = "nearbyFragment";
	
}
