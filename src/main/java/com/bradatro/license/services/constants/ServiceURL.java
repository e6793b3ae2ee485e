/*
 * Lists the server endpoint URLs the app calls, grouped by area: login, user, photo, contact, trip
 * and notification. Every endpoint is BASE_URL followed by a relative path, and BASE_URL comes
 * from DevelopmentEnvConstant.getBaseURL(), so switching environments only changes that method's
 * result. BASE_URL is computed once, when the class is first loaded, and every other field is
 * built from that single value.
 */
package com.bradatro.license.services.constants;

import com.bradatro.license.contants.DevelopmentEnvConstant;

/**
 * BASE_URL comes from a method call, so none of these fields are compile-time constants. Other
 * classes read them at run time instead of having copies inlined, and they all share the one value
 * fixed at class initialization.
 */
public class ServiceURL {
	
	/**
	 * This URL is not built on BASE_URL. It ends with a query key and an equals sign, so text
	 * appended directly becomes that parameter's value.
	 */
	public final static String TRACK_SHORT_URL = "http://pkurl.in/?q=";
	
	/*
	 * Environment wise URL 
	 */
	public  final static String BASE_URL =  DevelopmentEnvConstant.getBaseURL();
	
	
	/*
	 * API URL
	 */

	public static final String DASHBOARD = BASE_URL + "";
	
	
	/*
	 * JSON Response Test
	 */
	public static final String JSON_RESPONSE_TEST = BASE_URL + "location/json";
	
	
	
	/*
	 * Login Service Module
	 */
	public static final String USER_REGISTRATION_PHONE = BASE_URL + "login/testjson";
	public static final String SESSION_CHECK_REQUEST = BASE_URL + "login/check_active_session";
	public static final String REGISTER_MOBILE = BASE_URL + "login/registerMobile";
	public static final String CREATE_INSTALLATION_SECRET_KEY = BASE_URL + "login/new_user_keys";
	public static final String UPDATE_USER_KEYS = BASE_URL + "login/update_user_keys";
	public static final String VERIFY_USER_KEYS = BASE_URL + "login/verify_user_keys";
	public static final String OPEN_APP_LOCK = BASE_URL + "login/open_app_lock";
	public static final String UPDATE_USER_CONTACT = BASE_URL + "login/update_contact_number";
	
	/*
	 * User Service Module
	 */
	public static final String EDIT_PROFILE = BASE_URL + "user/edit_profile";
	public static final String VIEW_PROFILE = BASE_URL + "user/view_profile";
	public static final String USER_ACTIVITY = BASE_URL + "user/user_activity";
	
	/*
	 * Photo Module
	 */
	public static final String PHOTO_UPLOAD = BASE_URL + "photo/upload";
	/**
	 * Profile pictures go under the user/ path, not under photo/ like PHOTO_UPLOAD above.
	 */
	public static final String PROFILE_PHOTO_UPLOAD = BASE_URL + "user/profile_pic";
	
	/*
	 * Contact Module
	 */
	public static final String REGISTER_DEVICE = BASE_URL + "contact/register_device";
	public static final String MARK_EMERGENCY_CONTACT = BASE_URL + "contact/mark_emergency_contact";
	
	/*
	 * Trip Service Module
	 */
	public static final String SEARCH_VEHICLE = BASE_URL + "trip/search_vehicle";
	public static final String SCAN_SECURITY_CODE = BASE_URL + "trip/scan";
	public static final String CONFIRM_VEHICLE_CODE = BASE_URL + "trip/confirm";
	public static final String TRIP_LIST = BASE_URL + "trip/list";
	public static final String START_TRIP = BASE_URL + "trip/start";
	public static final String SEND_TRIP_LOG = BASE_URL + "trip/trip_log";
	public static final String START_PERSONAL_TRIP = BASE_URL + "trip/start_personal_trip";
	public static final String ONGOING_TRIP = BASE_URL + "trip/ongoing_trip";
	public static final String FINISH_TRIP = BASE_URL + "trip/finish";
	public static final String REPORT_TRIP = BASE_URL + "trip/report";
	public static final String TRIP_FEEDBACK = BASE_URL + "trip/feedback";
	public static final String REGISTER_VEHICLE = BASE_URL + "trip/vehicle_reg";
	public static final String UPLOAD_REG_IMAGE = BASE_URL + "trip/add_reg_image";
	

	/**
	 * Named DRIVE_PROFILE while its path is trip/driver_profile.
	 */
	public static final String DRIVE_PROFILE = BASE_URL + "trip/driver_profile";
	public static final String ADD_TO_DRIVER_PROFILE =BASE_URL+ "trip/add_to_driver_profile";
	public static final String DRIVER_FEEDBACK = BASE_URL + "trip/driver_feedback";
	public static final String SEND_TRIP_LOCATION = BASE_URL + "trip/trip_location";
	public static final String SEND_TRIP_LOCATION_DATA = BASE_URL + "trip/save_locations";
	/**
	 * Uses the contact/ path even though it sits among the trip endpoints; the same holds for the
	 * contact constants that follow.
	 */
	public static final String FIND_FRIEND = BASE_URL + "contact/list";
	public static final String TRIP_SUBSCRIBERS = BASE_URL + "trip/subscribers";
	public static final String CONTACT_DETAILS = BASE_URL + "contact/details";
	public static final String CHECK_CONTACT_NUMBER = BASE_URL + "contact/check_contact_number";
	public static final String ADD_FRIEND = BASE_URL+"contact/add";
	public static final String MARK_DEFAULT_FRIEND = BASE_URL + "contact/mark_default";
	public static final String SHARE_TRIP_WITH_CONTACT = BASE_URL + "trip/share_trip_with_contact";
	public static final String STOP_SHARING_TRIP_WITH_CONTACT = BASE_URL+"trip/stop_trip_sharing";
	public static final String DELETE_CONTACT = BASE_URL+"contact/delete";
	
	
	/**
	 * Distinct from SEND_TRIP_LOCATION and SEND_TRIP_LOCATION_DATA; each maps to its own server
	 * path.
	 */
	public static final String SHARE_TRIP_LOCATION = BASE_URL + "trip/share_trip";
	
	/*
	 * Notification Module
	 * */
	public static final String NOTIFICATION_ALL = BASE_URL + "notification/all";
	public static final String NOTIFICATION_DETAILS= BASE_URL + "notification/details";
	public static final String SEND_PANIC_ALERT = BASE_URL + "notification/send_panic_alert";
	/**
	 * Emergency contacts are listed through the notification/ path, while marking one goes through
	 * contact/mark_emergency_contact.
	 */
	public static final String ALL_EMERGENCY_CONTACT = BASE_URL + "notification/all_emergency_contact";
	
	
	
	
}
