/*
 * Reply confirming a trip: its id, the vehicle registration, one driver and a list of drivers,
 * each of them a DriverDTO.
 */
package com.bradatro.license.web.api.json;

import java.util.List;

public class TripConfirmResponse {

	private String tripId;
	private String registrationNumber;
	private DriverDTO driver;
	private List<DriverDTO> drivers;

	public String getTripId() {
		return tripId;
	}

	public String getRegistrationNumber() {
		return registrationNumber;
	}

	public DriverDTO getDriver() {
		return driver;
	}

	public List<DriverDTO> getDrivers() {
		return drivers;
	}

}
