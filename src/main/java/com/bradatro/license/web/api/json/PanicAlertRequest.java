/*
 * Request body for a panic alert, carrying only the trip id.
 */
package com.bradatro.license.web.api.json;

public class PanicAlertRequest {

	private String tripId;

	public void setTripId(String tripId) {
		this.tripId = tripId;
	}

}
