/*
 * Wraps a list of trips; getTrips returns the stored list reference itself, and null if unset.
 */
package com.bradatro.license.web.api.json;

import java.util.List;

public class UserTripResponse {
	private List<UserTripListDTO> trips;

	public List<UserTripListDTO> getTrips() {
		return trips;
	}

	public void setTrips(List<UserTripListDTO> trips) {
		this.trips = trips;
	}
	
	
}
