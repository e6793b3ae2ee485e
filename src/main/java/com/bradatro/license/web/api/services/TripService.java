/*
 * Sends the app's trip, vehicle, notification, driver-profile and contact requests to the server
 * as JSON POST bodies. Each method builds a request object or takes one from the caller, turns it
 * into JSON text with Gson, wraps that text in a UTF-8 StringEntity, and passes it with a
 * ServiceURL constant and the caller's AsyncHttpResponseHandler to BasicRestClient.post. No method
 * reads a reply; whatever the server returns goes to the handler the caller supplied. No method
 * writes to the instance's fields, so from this class's side the calls can be made in any order
 * and on any instance.
 */
package com.bradatro.license.web.api.services;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import com.bradatro.license.services.UploadFileService;
import com.bradatro.license.services.client.BasicRestClient;
import com.bradatro.license.services.constants.ServiceURL;
import com.bradatro.license.system.util.DeviceInfo;
import com.bradatro.license.util.GsonUtils;
import com.bradatro.license.web.api.json.AddFriendRequest;
import com.bradatro.license.web.api.json.DriverFeedbackRequest;
import com.bradatro.license.web.api.json.DriverProfileRequest;
import com.bradatro.license.web.api.json.DriverUpdateProfileRequest;
import com.bradatro.license.web.api.json.FinishTripRequest;
import com.bradatro.license.web.api.json.FriendDetailRequest;
import com.bradatro.license.web.api.json.NotificationDetailRequest;
import com.bradatro.license.web.api.json.NotificationRequest;
import com.bradatro.license.web.api.json.OngoingTripRequest;
import com.bradatro.license.web.api.json.PanicAlertRequest;
import com.bradatro.license.web.api.json.PersonalTripRequest;
import com.bradatro.license.web.api.json.SearchVehicleRequest;
import com.bradatro.license.web.api.json.TrackTripRequest;
import com.bradatro.license.web.api.json.TripConfirmRequest;
import com.bradatro.license.web.api.json.TripFeedbackRequest;
import com.bradatro.license.web.api.json.TripListRequest;
import com.bradatro.license.web.api.json.TripLogRequest;
import com.bradatro.license.web.api.json.UpdateContactRequest;
import com.bradatro.license.web.api.json.UserDeviceRegRequest;
import com.bradatro.license.web.api.json.UserFriendRequest;
import com.bradatro.license.web.api.json.UserTripLocationDataRequest;
import com.bradatro.license.web.api.json.UserTripLocationRequest;
import com.bradatro.license.web.api.json.VehicleDTO;
import com.bradatro.license.web.api.json.VehicleScanRequest;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.UnsupportedEncodingException;

import org.apache.http.entity.StringEntity;

public class TripService {

	/**
	 * Stored by the one-argument constructor. Every request method takes its own Context parameter
	 * with the same name, which hides this field inside that method.
	 */
	private Context context = null;
	/**
	 * Taken from GsonUtils.gson when the instance is built. Every method except finishTrip
	 * serialises through it, so settings on that shared instance, such as null handling or field
	 * naming, shape almost every request body.
	 */
	private Gson gson = GsonUtils.gson;
	

	/**
	 * Leaves context null. That does not stop the request methods, because each one receives a
	 * Context argument directly.
	 */
	public TripService() {
		
	}
	public TripService(Context context) {
		this.context = context;
	}

	/**
	 * Wraps one registration number in a SearchVehicleRequest and posts it. The string is passed
	 * through unchanged, so case, spacing and an empty value reach the server exactly as given.
	 */
	public boolean searchVehicle(Context context, String regNumber, AsyncHttpResponseHandler responseHandler) {

		SearchVehicleRequest params = new SearchVehicleRequest();
		params.setRegistrationNumber(regNumber);

		String securityCodeParams = gson.toJson(params);

		try {

			// The StringEntity constructor declares UnsupportedEncodingException. That is why construction
			// and posting sit in the same try block in every method.
			StringEntity entity = new StringEntity(securityCodeParams, "application/json", "UTF-8");
			// The three-argument constructor already set a Content-Type that includes the charset.
			// This call replaces it with bare application/json, while the body bytes themselves
			// stay UTF-8 encoded. A non-ASCII character such as é therefore still takes two bytes
			// in the body.
			entity.setContentType("application/json");

			// The MIME type is passed a second time as a separate argument to
			// BasicRestClient.post. A change to the content type has to be made both here and on
			// the entity.
			BasicRestClient.post(context, ServiceURL.SEARCH_VEHICLE, entity, "application/json", responseHandler);

		} 
		catch (UnsupportedEncodingException e) {

			// If encoding fails, the stack trace is printed and the post is skipped. The handler
			// is then never given to BasicRestClient, so it gets no callback from this call.
			e.printStackTrace();
		}


		// Reached on both the success and the catch path. Callers learn the outcome only through
		// responseHandler, never from this value.
		return true;

	}

	
	/**
	 * Same flow as searchVehicle, but the string goes into the vehicle secret code field of a
	 * VehicleScanRequest and is posted to the security-code scan URL.
	 */
	public boolean scanSecurityCode(Context context, String securityCode,
			AsyncHttpResponseHandler responseHandler) {

		VehicleScanRequest params = new VehicleScanRequest();
		params.setVehicleSecretCode(securityCode);

		String securityCodeParams = gson.toJson(params);

		try {

			StringEntity entity = new StringEntity(securityCodeParams, "application/json", "UTF-8");
			entity.setContentType("application/json");

			BasicRestClient.post(context, ServiceURL.SCAN_SECURITY_CODE, entity, "application/json", responseHandler);

		} catch (UnsupportedEncodingException e) {

			e.printStackTrace();
		}


		return true;

	}



	/**
	 * Serialises the caller's TripConfirmRequest as it is. Whatever fields the caller filled in,
	 * or left empty, become the JSON body, and this method adds or checks nothing.
	 */
	public boolean confirmTrip(Context context, TripConfirmRequest tripConfirmRequest, AsyncHttpResponseHandler responseHandler) {

		String securityCodeParams = gson.toJson(tripConfirmRequest);

		try {

			StringEntity entity = new StringEntity(securityCodeParams, "application/json", "UTF-8");
			entity.setContentType("application/json");

			BasicRestClient.post(context, ServiceURL.CONFIRM_VEHICLE_CODE, entity, "application/json", responseHandler);

		} 
		catch (UnsupportedEncodingException e) {

			e.printStackTrace();
		}


		return true;

	}
	
	
	/**
	 * Posts a caller-built PersonalTripRequest to the personal-trip start URL. It is a separate
	 * endpoint from startTrip, which takes a TrackTripRequest.
	 */
	public boolean startPersonalTrip(Context context, PersonalTripRequest tripRequest, AsyncHttpResponseHandler responseHandler) {

		String securityCodeParams = gson.toJson(tripRequest);

		try {

			StringEntity entity = new StringEntity(securityCodeParams, "application/json", "UTF-8");
			entity.setContentType("application/json");

			BasicRestClient.post(context, ServiceURL.START_PERSONAL_TRIP, entity, "application/json", responseHandler);

		} 
		catch (UnsupportedEncodingException e) {

			e.printStackTrace();
		}


		return true;

	}
	
	
	
	/**
	 * Posts the caller's NotificationRequest to the URL for the full notification list. Any
	 * filters or paging live in that object, not in this method.
	 */
	public boolean getNotifications(Context context, NotificationRequest notificationRequest, AsyncHttpResponseHandler responseHandler) {

		String securityCodeParams = gson.toJson(notificationRequest);

		try {

			StringEntity entity = new StringEntity(securityCodeParams, "application/json", "UTF-8");
			entity.setContentType("application/json");

			BasicRestClient.post(context, ServiceURL.NOTIFICATION_ALL, entity, "application/json", responseHandler);

		} 
		catch (UnsupportedEncodingException e) {

			e.printStackTrace();
		}


		return true;

	}
	
	
	/**
	 * Both ids are plain Strings placed in adjacent positions, notificationId first and groupId
	 * second. Swapping them at a call site still compiles and sends each value under the other's
	 * field.
	 */
	public boolean getNotificationDetail(Context context, String notificationId, String groupId , AsyncHttpResponseHandler responseHandler) {


		NotificationDetailRequest params = new NotificationDetailRequest();
		params.setGroupId(groupId);
		params.setNotificationId(notificationId);

		String securityCodeParams = gson.toJson(params);

		try {

			StringEntity entity = new StringEntity(securityCodeParams, "application/json", "UTF-8");
			entity.setContentType("application/json");

			BasicRestClient.post(context, ServiceURL.NOTIFICATION_DETAILS, entity, "application/json", responseHandler);

		} 
		catch (UnsupportedEncodingException e) {

			e.printStackTrace();
		}


		return true;

	}

	/**
	 * Serialises a caller-built TrackTripRequest and posts it to the trip-start URL. The trip id
	 * the server assigns, if any, comes back only through responseHandler.
	 */
	public boolean startTrip(Context context, TrackTripRequest trackTripRequest, AsyncHttpResponseHandler responseHandler) {

		String securityCodeParams = gson.toJson(trackTripRequest);

		try {

			StringEntity entity = new StringEntity(securityCodeParams, "application/json", "UTF-8");
			entity.setContentType("application/json");

			BasicRestClient.post(context, ServiceURL.START_TRIP, entity, "application/json", responseHandler);

		} 
		catch (UnsupportedEncodingException e) {

			e.printStackTrace();
		}

		return true;

	}
	

	/**
	 * Posts a caller-built TripLogRequest to the trip-log URL. It follows the same encode, wrap
	 * and post steps as the other methods.
	 */
	public boolean tripLog(Context context, TripLogRequest tripLogRequest, AsyncHttpResponseHandler responseHandler) {
		
		String securityCodeParams = gson.toJson(tripLogRequest);

		try {

			StringEntity entity = new StringEntity(securityCodeParams, "application/json", "UTF-8");
			entity.setContentType("application/json");

			BasicRestClient.post(context, ServiceURL.SEND_TRIP_LOG, entity, "application/json", responseHandler);

		} 
		catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		return true;

	}


	/**
	 * Unlike the other methods, this one serialises with a new default Gson instead of the shared
	 * instance, so settings made on GsonUtils.gson do not apply to this body.
	 */
	public boolean finishTrip(Context context, FinishTripRequest finishTripRequest, AsyncHttpResponseHandler responseHandler) {

		// This local variable hides the gson field for the rest of the method. A default Gson
		// leaves out fields whose value is null, so any unset fields of finishTripRequest are
		// missing from the JSON rather than sent as null.
		Gson gson = new Gson();
		
		String securityCodeParams = gson.toJson(finishTripRequest);
		
		
		try {
			
			StringEntity entity = new StringEntity(securityCodeParams, "application/json", "UTF-8");
			entity.setContentType("application/json");
			

			BasicRestClient.post(context, ServiceURL.FINISH_TRIP, entity, "application/json", responseHandler);

			
		} 
		catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		return true;

	}

	
	/**
	 * Sends the caller's VehicleDTO itself as the body to the vehicle-registration URL. There is
	 * no separate request wrapper, so every serialisable field of the DTO goes out.
	 */
	public boolean saveVehicleDriver(Context context, VehicleDTO vehicleDTO, AsyncHttpResponseHandler responseHandler) {

		String securityCodeParams = gson.toJson(vehicleDTO);

		try {

			StringEntity entity = new StringEntity(securityCodeParams, "application/json", "UTF-8");
			entity.setContentType("application/json");

			BasicRestClient.post(context, ServiceURL.REGISTER_VEHICLE, entity, "application/json", responseHandler);

		} 
		catch (UnsupportedEncodingException e) {

			e.printStackTrace();
		}


		return true;

	}
	
	
	/**
	 * Wraps a single driverId in a DriverProfileRequest and posts it to the driver-profile URL.
	 * The profile data arrives through responseHandler.
	 */
	public boolean getDriverProfile(Context context, String driverId, AsyncHttpResponseHandler responseHandler) {


		DriverProfileRequest params = new DriverProfileRequest();
		params.setDriverId(driverId);

		String driverProReqParams = gson.toJson(params);

		try {

			StringEntity entity = new StringEntity(driverProReqParams, "application/json", "UTF-8");
			entity.setContentType("application/json");

			BasicRestClient.post(context, ServiceURL.DRIVE_PROFILE, entity, "application/json", responseHandler);

		} 
		catch (UnsupportedEncodingException e) {

			e.printStackTrace();
		}


		return true;

	}
	

	/**
	 * Posts a caller-built DriverUpdateProfileRequest to the add-to-driver-profile URL. It uses
	 * the same entity steps as getDriverProfile but takes the whole request object from the
	 * caller.
	 */
	public boolean addToDriverProfile(Context context, DriverUpdateProfileRequest params, AsyncHttpResponseHandler responseHandler) {
		
		String driverProReqParams = gson.toJson(params);
		
		try {
			
			StringEntity entity = new StringEntity(driverProReqParams, "application/json", "UTF-8");
			entity.setContentType("application/json");
			
			BasicRestClient.post(context, ServiceURL.ADD_TO_DRIVER_PROFILE, entity, "application/json", responseHandler);
			
		} 
		catch (UnsupportedEncodingException e) {
			
			e.printStackTrace();
		}
		
		
		return true;
		
	}
	
	/**
	 * Posts the caller's DriverFeedbackRequest to the driver-feedback URL. Any selection of driver
	 * or trip comes from that object.
	 */
	public boolean getDriverFeedback(Context context, DriverFeedbackRequest driverFeedbackRequest,AsyncHttpResponseHandler responseHandler) {
		
		String driverProReqParams = gson.toJson(driverFeedbackRequest);

		try {

			StringEntity entity = new StringEntity(driverProReqParams, "application/json", "UTF-8");
			entity.setContentType("application/json");

			BasicRestClient.post(context, ServiceURL.DRIVER_FEEDBACK, entity, "application/json", responseHandler);

		} 
		catch (UnsupportedEncodingException e) {

			e.printStackTrace();
		}


		return true;
		
	}
	
	
	/**
	 * Latitude and longitude arrive as Strings and are stored as they are, with no parsing or
	 * range check here. A value such as "91.5" or "abc" is sent unchanged, so any validation must
	 * happen before this call.
	 */
	public boolean senduserLocation(Context context,String tripId, String lat, String lon, AsyncHttpResponseHandler responseHandler) {
		
		
		UserTripLocationRequest params = new UserTripLocationRequest();
		
		params.setLatitude(lat);
		params.setLongitude(lon);
		params.setTripId(tripId);
		

		String driverProReqParams = gson.toJson(params);

		try {

			StringEntity entity = new StringEntity(driverProReqParams, "application/json", "UTF-8");
			entity.setContentType("application/json");

			BasicRestClient.post(context, ServiceURL.SEND_TRIP_LOCATION, entity, "application/json", responseHandler);

		} 
		catch (UnsupportedEncodingException e) {

			e.printStackTrace();
		}


		return true;
		
	}



	/**
	 * Posts a caller-built batch of location data to a different URL from senduserLocation, which
	 * sends one point built from separate strings.
	 */
	public boolean sendLocationData(Context context,UserTripLocationDataRequest params , AsyncHttpResponseHandler responseHandler) {


		String driverProReqParams = gson.toJson(params);

		// Writes the whole JSON body to the debug log before sending, so every coordinate in the
		// batch appears in logcat under this tag.
		Log.d("Location List =========", driverProReqParams);
		
		try {

			StringEntity entity = new StringEntity(driverProReqParams, "application/json", "UTF-8");
			entity.setContentType("application/json");

			BasicRestClient.post(context, ServiceURL.SEND_TRIP_LOCATION_DATA, entity, "application/json", responseHandler);

		} 
		catch (UnsupportedEncodingException e) {

			e.printStackTrace();
		}


		return true;

	}
	
	
	
	/**
	 * Sends a UserFriendRequest with no field set by this method, so the body holds only whatever
	 * defaults that class and the shared Gson produce.
	 */
	public boolean manageFriendList(Context context, AsyncHttpResponseHandler responseHandler) {
		
		UserFriendRequest params = new UserFriendRequest();

		String driverProReqParams = gson.toJson(params);

		try {

			StringEntity entity = new StringEntity(driverProReqParams, "application/json", "UTF-8");
			entity.setContentType("application/json");

			BasicRestClient.post(context, ServiceURL.FIND_FRIEND, entity, "application/json", responseHandler);

		} 
		catch (UnsupportedEncodingException e) {

			e.printStackTrace();
		}


		return true;
	}
	
	
	/**
	 * Reuses UserFriendRequest but sets its trip id, and posts it to the trip-subscribers URL
	 * rather than the friend-search URL used by manageFriendList.
	 */
	public boolean getTripSuscribers(Context context, String tripId ,AsyncHttpResponseHandler responseHandler) {
		
		UserFriendRequest params = new UserFriendRequest();
		params.setTripId(tripId);

		String driverProReqParams = gson.toJson(params);

		try {

			StringEntity entity = new StringEntity(driverProReqParams, "application/json", "UTF-8");
			entity.setContentType("application/json");

			BasicRestClient.post(context, ServiceURL.TRIP_SUBSCRIBERS, entity, "application/json", responseHandler);

		} 
		catch (UnsupportedEncodingException e) {

			e.printStackTrace();
		}


		return true;
	}
	
	
	/**
	 * Builds an AddFriendRequest from the contact's number, name, optional image and trip id, then
	 * posts it to the add-friend URL.
	 */
	public boolean addFriend(Context context, String tripId, String contNumber, String contName, Bitmap conImage, AsyncHttpResponseHandler responseHandler) {
		
		AddFriendRequest params = new AddFriendRequest();
		
		params.setContactNumber(contNumber);
		params.setContactName(contName);
		
		// A null Bitmap leaves the image field unset instead of being converted. Otherwise
		// UploadFileService.convertBitmapToString turns it into a String so it can sit inside the
		// JSON body.
		if(conImage != null) {
			params.setContactImage(UploadFileService.convertBitmapToString(conImage));
		}
		
		params.setTripId(tripId);
		

		String driverProReqParams = gson.toJson(params);

		try {

			StringEntity entity = new StringEntity(driverProReqParams, "application/json", "UTF-8");
			entity.setContentType("application/json");

			BasicRestClient.post(context, ServiceURL.ADD_FRIEND, entity, "application/json", responseHandler);

		} 
		catch (UnsupportedEncodingException e) {

			e.printStackTrace();
		}


		return true;
	}
	
	
	/**
	 * Posts a caller-built FriendDetailRequest to the contact-details URL, following the shared
	 * encode, wrap and post steps.
	 */
	public boolean contactDetails(Context context, FriendDetailRequest params, AsyncHttpResponseHandler responseHandler) {
		
		
		String driverProReqParams = gson.toJson(params);

		try {

			StringEntity entity = new StringEntity(driverProReqParams, "application/json", "UTF-8");
			entity.setContentType("application/json");

			BasicRestClient.post(context, ServiceURL.CONTACT_DETAILS, entity, "application/json", responseHandler);

		} 
		catch (UnsupportedEncodingException e) {

			e.printStackTrace();
		}


		return true;
		
	}
	
	
	/**
	 * One of several methods that take an UpdateContactRequest. They differ only in the URL, so
	 * the same object shape serves default, share, stop-share, emergency and emergency-list calls.
	 */
	public boolean markDefaultContact (Context context, UpdateContactRequest params, AsyncHttpResponseHandler responseHandler) {
		
		String driverProReqParams = gson.toJson(params);

		try {

			StringEntity entity = new StringEntity(driverProReqParams, "application/json", "UTF-8");
			entity.setContentType("application/json");

			BasicRestClient.post(context, ServiceURL.MARK_DEFAULT_FRIEND, entity, "application/json", responseHandler);

		} 
		catch (UnsupportedEncodingException e) {

			e.printStackTrace();
		}


		return true;
		
	}
	

	/**
	 * Posts the UpdateContactRequest to the share-trip URL. Which trip and which contact are
	 * shared comes entirely from the fields the caller set.
	 */
	public boolean shareTripWithContact (Context context, UpdateContactRequest params, AsyncHttpResponseHandler responseHandler) {
		
		String driverProReqParams = gson.toJson(params);

		try {

			StringEntity entity = new StringEntity(driverProReqParams, "application/json", "UTF-8");
			entity.setContentType("application/json");

			BasicRestClient.post(context, ServiceURL.SHARE_TRIP_WITH_CONTACT, entity, "application/json", responseHandler);

		} 
		catch (UnsupportedEncodingException e) {

			e.printStackTrace();
		}


		return true;
		
	}
	
	/**
	 * The counterpart of shareTripWithContact. It sends the same request type to the stop-sharing
	 * URL.
	 */
	public boolean stopShareTripWithContact (Context context, UpdateContactRequest params, AsyncHttpResponseHandler responseHandler) {
		
		String driverProReqParams = gson.toJson(params);

		try {

			StringEntity entity = new StringEntity(driverProReqParams, "application/json", "UTF-8");
			entity.setContentType("application/json");

			BasicRestClient.post(context, ServiceURL.STOP_SHARING_TRIP_WITH_CONTACT, entity, "application/json", responseHandler);

		}
		catch (UnsupportedEncodingException e) {

			e.printStackTrace();
		}


		return true;
		
	}
	
	
	/**
	 * Builds an UpdateContactRequest with only the contact number set and posts it to the
	 * delete-contact URL. Every other field keeps the default of a new instance.
	 */
	public boolean deleteContact(Context context, String contactNumber, AsyncHttpResponseHandler responseHandler) {
		
		UpdateContactRequest params = new UpdateContactRequest();
		params.setContactNumber(contactNumber);

		String driverProReqParams = gson.toJson(params);

		try {

			StringEntity entity = new StringEntity(driverProReqParams, "application/json", "UTF-8");
			entity.setContentType("application/json");

			BasicRestClient.post(context, ServiceURL.DELETE_CONTACT, entity, "application/json", responseHandler);

		}
		catch (UnsupportedEncodingException e) {

			e.printStackTrace();
		}


		return true;
		
	}
	

	/**
	 * Posts the caller's TripListRequest to the trip-list URL. The list comes back through
	 * responseHandler.
	 */
	public boolean getTripList(Context context, TripListRequest request, AsyncHttpResponseHandler responseHandler) {
		
		String driverProReqParams = gson.toJson(request);

		try {

			StringEntity entity = new StringEntity(driverProReqParams, "application/json", "UTF-8");
			entity.setContentType("application/json");

			BasicRestClient.post(context, ServiceURL.TRIP_LIST, entity, "application/json", responseHandler);

		}
		catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}


		return true;
	}
	

	/**
	 * Calls DeviceInfo.getSystemInfo with the context before serialising. The request body itself
	 * is only the caller's UserDeviceRegRequest.
	 */
	public boolean registerDevice(Context context, UserDeviceRegRequest request, AsyncHttpResponseHandler responseHandler) {

		DeviceInfo.getSystemInfo(context);
		
		
		String driverProReqParams = gson.toJson(request);

		try {

			StringEntity entity = new StringEntity(driverProReqParams, "application/json", "UTF-8");
			entity.setContentType("application/json");

			BasicRestClient.post(context, ServiceURL.REGISTER_DEVICE, entity, "application/json", responseHandler);

		}
		catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}


		return true;
	}
	
	
	/**
	 * friendFlag is a boxed Boolean, so a null can be passed in and is handed to setFriendFlag as
	 * it is, alongside the trip id.
	 */
	public boolean onGoingTrip(Context context, String tripId, Boolean friendFlag, AsyncHttpResponseHandler responseHandler) {

		
		OngoingTripRequest params = new OngoingTripRequest();
		
		params.setTripId(tripId);
		params.setFriendFlag(friendFlag);
		
		String securityCodeParams = gson.toJson(params);

		try {

			StringEntity entity = new StringEntity(securityCodeParams, "application/json", "UTF-8");
			entity.setContentType("application/json");

			BasicRestClient.post(context, ServiceURL.ONGOING_TRIP, entity, "application/json", responseHandler);

		} 
		catch (UnsupportedEncodingException e) {

			e.printStackTrace();
		}


		return true;

	}
	
	
	
	/**
	 * Takes the same TripFeedbackRequest type as tripFeedback and differs only in posting to the
	 * report-trip URL.
	 */
	public boolean reportTrip(Context context, TripFeedbackRequest params, AsyncHttpResponseHandler responseHandler) {
		
		String securityCodeParams = gson.toJson(params);

		try {

			StringEntity entity = new StringEntity(securityCodeParams, "application/json", "UTF-8");
			entity.setContentType("application/json");

			BasicRestClient.post(context, ServiceURL.REPORT_TRIP, entity, "application/json",  responseHandler);

		} 
		catch (UnsupportedEncodingException e) {

			e.printStackTrace();
		}


		return true;
		
		
	}
	
	
	/**
	 * Same request type as reportTrip, but posted to the trip-feedback URL. Picking the wrong
	 * method sends an identical body to the other endpoint.
	 */
	public boolean tripFeedback(Context context, TripFeedbackRequest params, AsyncHttpResponseHandler responseHandler) {
		
		String securityCodeParams = gson.toJson(params);

		try {

			StringEntity entity = new StringEntity(securityCodeParams, "application/json", "UTF-8");
			entity.setContentType("application/json");

			BasicRestClient.post(context, ServiceURL.TRIP_FEEDBACK, entity, "application/json", responseHandler);

		} 
		catch (UnsupportedEncodingException e) {

			e.printStackTrace();
		}


		return true;
		
		
	}
	

	/**
	 * Posts the UpdateContactRequest to the mark-emergency-contact URL, using the same shared
	 * steps as markDefaultContact.
	 */
	public boolean markEmergencyContact(Context context, UpdateContactRequest params, AsyncHttpResponseHandler responseHandler) {
		
		String securityCodeParams = gson.toJson(params);

		try {

			StringEntity entity = new StringEntity(securityCodeParams, "application/json", "UTF-8");
			entity.setContentType("application/json");

			BasicRestClient.post(context, ServiceURL.MARK_EMERGENCY_CONTACT, entity, "application/json", responseHandler);

		}
		catch (UnsupportedEncodingException e) {

			e.printStackTrace();
		}


		return true;
		
	}
	
	
	

	/**
	 * Posts a caller-built PanicAlertRequest to the panic-alert URL. Like every other method here,
	 * it returns before anything is known about delivery, so confirmation can only come through
	 * responseHandler.
	 */
	public boolean sendPanicAlert(Context context, PanicAlertRequest params, AsyncHttpResponseHandler responseHandler) {
		
		String securityCodeParams = gson.toJson(params);

		try {

			StringEntity entity = new StringEntity(securityCodeParams, "application/json", "UTF-8");
			entity.setContentType("application/json");

			BasicRestClient.post(context, ServiceURL.SEND_PANIC_ALERT, entity, "application/json", responseHandler);

		}
		catch (UnsupportedEncodingException e) {

			e.printStackTrace();
		}


		return true;
		
	}
	
	
	/**
	 * Posts an UpdateContactRequest to the all-emergency-contacts URL. The body is built from
	 * whichever fields the caller set on it.
	 */
	public boolean all_emergency_contact(Context context, UpdateContactRequest params, AsyncHttpResponseHandler responseHandler) {
		
		String securityCodeParams = gson.toJson(params);

		try {

			StringEntity entity = new StringEntity(securityCodeParams, "application/json", "UTF-8");
			entity.setContentType("application/json");

			BasicRestClient.post(context, ServiceURL.ALL_EMERGENCY_CONTACT, entity, "application/json", responseHandler);

		}
		catch (UnsupportedEncodingException e) {

			e.printStackTrace();
		}


		return true;
		
	}
}
