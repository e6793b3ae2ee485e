/*
 * Request body that ends a trip, naming the trip id and its trip type code.
 */
package com.bradatro.license.web.api.json;

public class FinishTripRequest {

	private String tripId;
	private Integer tripType;

	public void setTripId(String tripId) {
		this.tripId = tripId;
	}

	public void setTripType(Integer tripType) {
		this.tripType = tripType;
	}

}
