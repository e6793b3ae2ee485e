/*
 * Request body that pairs a trip id with a message string.
 */
package com.bradatro.license.web.api.json;

public class TripLogRequest {

	private String tripId;
	private String message;

	public void setTripId(String tripId) {
		this.tripId = tripId;
	}

	public void setMessage(String message) {
		this.message = message;
	}

}
