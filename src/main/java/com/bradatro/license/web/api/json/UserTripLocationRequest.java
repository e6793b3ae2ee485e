/*
 * Base request with a trip id and the position as latitude and longitude strings;
 * UserTripLocationDataRequest extends it.
 */
package com.bradatro.license.web.api.json;

public class UserTripLocationRequest {

	private String tripId;
	private String latitude;
	private String longitude;

	public void setTripId(String tripId) {
		this.tripId = tripId;
	}

	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}

}
