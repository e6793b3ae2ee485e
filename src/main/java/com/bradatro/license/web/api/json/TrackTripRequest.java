/*
 * Request body for tracking a trip. It names the driver, the trip id and the trip type code, all
 * boxed, so an unset value stays null.
 */
package com.bradatro.license.web.api.json;

public class TrackTripRequest {

	private String driverId;
	private String tripId;
	private Integer tripType;

	public void setDriverId(String driverId) {
		this.driverId = driverId;
	}

	public void setTripId(String tripId) {
		this.tripId = tripId;
	}

	public void setTripType(Integer tripType) {
		this.tripType = tripType;
	}

}
