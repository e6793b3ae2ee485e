/*
 * Turns a JSON reply envelope into a ResponseJSON, then swaps its untyped payload for an instance
 * of a concrete response class chosen by the envelope's type name. parseJSONResponseObject renders
 * an org.json object to text and hands it to parseJSONString, so both entry points share one path.
 * The payload is first read without knowing its class. It is then serialized back to JSON and read
 * again as the selected class, and the envelope is changed in place and returned. A blank, absent
 * or unmatched type name leaves the payload as first parsed.
 */
package com.bradatro.license.web.api.support;

import com.bradatro.license.util.GsonUtils;
import com.bradatro.license.web.api.json.AddFriendResponse;
import com.bradatro.license.web.api.json.ContactDetailResponse;
import com.bradatro.license.web.api.json.DriverFeedbackResponse;
import com.bradatro.license.web.api.json.DriverProfileDTO;
import com.bradatro.license.web.api.json.DriverProfileResponse;
import com.bradatro.license.web.api.json.DriverUpdateProfileResponse;
import com.bradatro.license.web.api.json.FinishTripResponse;
import com.bradatro.license.web.api.json.FriendDTO;
import com.bradatro.license.web.api.json.LoginResponse;
import com.bradatro.license.web.api.json.NotificationResponse;
import com.bradatro.license.web.api.json.OngoingTripResponse;
import com.bradatro.license.web.api.json.PersonalTripResponse;
import com.bradatro.license.web.api.json.RegistrationImageResponse;
import com.bradatro.license.web.api.json.ResponseJSON;
import com.bradatro.license.web.api.json.SearchVehicleResponse;
import com.bradatro.license.web.api.json.TrackTripResponse;
import com.bradatro.license.web.api.json.TripConfirmResponse;
import com.bradatro.license.web.api.json.UserFriendResponse;
import com.bradatro.license.web.api.json.UserProfileResponseDTO;
import com.bradatro.license.web.api.json.UserTripResponse;
import com.bradatro.license.web.api.json.VehicleDriverResponse;
import com.bradatro.license.web.api.json.VehicleScanResponse;
import com.google.gson.Gson;

import org.json.JSONObject;

/**
 * Keeps no state of its own; both methods are static and use the Gson instance held by GsonUtils.
 */
public class ResponseProcessor<T> {

	/**
	 * Expects JSON object text carrying a type-name field and a payload. The returned envelope's
	 * getResponseObj() holds the typed object whenever the name matched a branch.
	 */
	public static ResponseJSON parseJSONString(String responseJSON) {
		// One shared Gson serves both passes, so whatever configuration GsonUtils gives it applies
		// to reading the envelope and to rebinding the payload alike.
		Gson gson = GsonUtils.gson;
		// First pass: the envelope is filled, but the payload is read without knowledge of its
		// concrete class, which is why it is rebound below.
		ResponseJSON response = gson.fromJson(responseJSON, ResponseJSON.class);

		// A null type name, or one that trims to nothing such as "   ", skips all conversion and
		// the envelope is returned with its first-pass payload.
		if (response.getResponseTypeClass() == null
				|| response.getResponseTypeClass().trim().length() <= 0) {

		} else {

			// Names are compared case-insensitively and tested top to bottom, so "login" and
			// "LOGIN" both select LoginResponse. This is the one key that differs from its class's
			// simple name.
			if (response.getResponseTypeClass().equalsIgnoreCase("Login")) {
				// Round trip: the generic payload is serialized back to JSON text and deserialized
				// as the target class, so Gson applies that class's own field mapping. For
				// example, an untyped payload {"token":"x"} becomes a LoginResponse whose matching
				// field holds "x".
				LoginResponse lr = gson.fromJson(
						gson.toJson(response.getResponseObj()),
						LoginResponse.class);
				// Overwrites the payload on the same envelope, so callers cast getResponseObj() to
				// the class that the type name selected.
				response.setResponseObj(lr);
			} else if (response.getResponseTypeClass().equalsIgnoreCase(
					"VehicleScanResponse")) {
				VehicleScanResponse lr = gson.fromJson(
						gson.toJson(response.getResponseObj()),
						VehicleScanResponse.class);
				response.setResponseObj(lr);
			} else if (response.getResponseTypeClass().equalsIgnoreCase(
					"TripConfirmResponse")) {
				TripConfirmResponse lr = gson.fromJson(
						gson.toJson(response.getResponseObj()),
						TripConfirmResponse.class);
				response.setResponseObj(lr);
			} else if (response.getResponseTypeClass().equalsIgnoreCase(
					"TrackTripResponse")) {
				TrackTripResponse lr = gson.fromJson(
						gson.toJson(response.getResponseObj()),
						TrackTripResponse.class);
				response.setResponseObj(lr);
			} else if (response.getResponseTypeClass().equalsIgnoreCase(
					"VehicleDriverResponse")) {
				VehicleDriverResponse lr = gson.fromJson(
						gson.toJson(response.getResponseObj()),
						VehicleDriverResponse.class);
				response.setResponseObj(lr);
			} else if (response.getResponseTypeClass().equalsIgnoreCase(
					"RegistrationImageResponse")) {
				RegistrationImageResponse lr = gson.fromJson(
						gson.toJson(response.getResponseObj()),
						RegistrationImageResponse.class);
				response.setResponseObj(lr);
			} else if (response.getResponseTypeClass().equalsIgnoreCase(
					"DriverProfileResponse")) {
				DriverProfileResponse lr = gson.fromJson(
						gson.toJson(response.getResponseObj()),
						DriverProfileResponse.class);
				response.setResponseObj(lr);
			} else if (response.getResponseTypeClass().equalsIgnoreCase(
					"UserFriendResponse")) {
				UserFriendResponse lr = gson.fromJson(
						gson.toJson(response.getResponseObj()),
						UserFriendResponse.class);
				response.setResponseObj(lr);
			} else if (response.getResponseTypeClass().equalsIgnoreCase(
					"AddFriendResponse")) {
				AddFriendResponse lr = gson.fromJson(
						gson.toJson(response.getResponseObj()),
						AddFriendResponse.class);
				response.setResponseObj(lr);
			} else if (response.getResponseTypeClass().equalsIgnoreCase(
					"NotificationResponse")) {
				NotificationResponse lr = gson.fromJson(
						gson.toJson(response.getResponseObj()),
						NotificationResponse.class);
				response.setResponseObj(lr);
			} else if (response.getResponseTypeClass().equalsIgnoreCase(
					"UserProfileResponseDTO")) {
				UserProfileResponseDTO lr = gson.fromJson(
						gson.toJson(response.getResponseObj()),
						UserProfileResponseDTO.class);
				response.setResponseObj(lr);
			} else if (response.getResponseTypeClass().equalsIgnoreCase(
					"UserTripResponse")) {
				UserTripResponse lr = gson.fromJson(
						gson.toJson(response.getResponseObj()),
						UserTripResponse.class);
				response.setResponseObj(lr);
			} else if (response.getResponseTypeClass().equalsIgnoreCase(
					"ContactDetailResponse")) {
				ContactDetailResponse lr = gson.fromJson(
						gson.toJson(response.getResponseObj()),
						ContactDetailResponse.class);
				response.setResponseObj(lr);
			} else if (response.getResponseTypeClass().equalsIgnoreCase(
					"SearchVehicleResponse")) {
				SearchVehicleResponse lr = gson.fromJson(
						gson.toJson(response.getResponseObj()),
						SearchVehicleResponse.class);
				response.setResponseObj(lr);
			} else if (response.getResponseTypeClass().equalsIgnoreCase(
					"FinishTripResponse")) {
				FinishTripResponse lr = gson.fromJson(
						gson.toJson(response.getResponseObj()),
						FinishTripResponse.class);
				response.setResponseObj(lr);
			} else if (response.getResponseTypeClass().equalsIgnoreCase(
					"OngoingTripResponse")) {
				OngoingTripResponse lr = gson.fromJson(
						gson.toJson(response.getResponseObj()),
						OngoingTripResponse.class);
				response.setResponseObj(lr);
			} else if (response.getResponseTypeClass().equalsIgnoreCase(
					"TripConfirmResponse")) {
				TripConfirmResponse lr = gson.fromJson(
						gson.toJson(response.getResponseObj()),
						TripConfirmResponse.class);
				response.setResponseObj(lr);
			} else if (response.getResponseTypeClass().equalsIgnoreCase(
					"DriverProfileDTO")) {
				DriverProfileDTO lr = gson.fromJson(
						gson.toJson(response.getResponseObj()),
						DriverProfileDTO.class);
				response.setResponseObj(lr);
			} else if (response.getResponseTypeClass().equalsIgnoreCase(
					"FriendDTO")) {
				FriendDTO lr = gson.fromJson(
						gson.toJson(response.getResponseObj()),
						FriendDTO.class);
				response.setResponseObj(lr);
			}  else if (response.getResponseTypeClass().equalsIgnoreCase(
					"PersonalTripResponse")) {
				// Each later branch repeats the same two-step rebind; a new response type needs
				// its own branch with a matching name and class, or its payload stays untyped.
				PersonalTripResponse lr = gson.fromJson(
						gson.toJson(response.getResponseObj()),
						PersonalTripResponse.class);
				response.setResponseObj(lr);
			}
			else if (response.getResponseTypeClass().equalsIgnoreCase(
					"DriverFeedbackResponse")) {
				DriverFeedbackResponse lr = gson.fromJson(
						gson.toJson(response.getResponseObj()),
						DriverFeedbackResponse.class);
				response.setResponseObj(lr);
			}
			else if (response.getResponseTypeClass().equalsIgnoreCase(
					"DriverUpdateProfileResponse")) {
				DriverUpdateProfileResponse lr = gson.fromJson(
						gson.toJson(response.getResponseObj()),
						DriverUpdateProfileResponse.class);
				response.setResponseObj(lr);
			}

		}

		// Hands back the very envelope parsed on entry, with its payload either converted or left
		// as first read.
		return response;
	}

	/**
	 * Entry point for callers holding an org.json object: the object is rendered with toString()
	 * and reparsed by Gson, so the result matches what parseJSONString gives for the same text.
	 */
	public static ResponseJSON parseJSONResponseObject(JSONObject jsonObj) {
		return parseJSONString(jsonObj.toString());
	}

}
