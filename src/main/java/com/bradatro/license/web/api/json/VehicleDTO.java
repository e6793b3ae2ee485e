/*
 * Request body describing a vehicle for a trip: registration, security code, driver name and
 * contact, trip type code, trip id and the oneStepTrip flag. It has setters only, so it is built
 * by the client and written by Gson.
 */
package com.bradatro.license.web.api.json;

public class VehicleDTO {

	private String registrationNumber;
	private String securityCode;
	private String driverName;
	private String driverContact;
	private Integer tripType;
	private String tripId;
	/**
	 * Boxed: null when not set, rather than false.
	 */
	private Boolean oneStepTrip;

	public void setRegistrationNumber(String registrationNumber) {
		this.registrationNumber = registrationNumber;
	}

	public void setSecurityCode(String securityCode) {
		this.securityCode = securityCode;
	}

	public void setDriverName(String driverName) {
		this.driverName = driverName;
	}

	public void setDriverContact(String driverContact) {
		this.driverContact = driverContact;
	}

	public void setTripType(Integer tripType) {
		this.tripType = tripType;
	}

	public void setTripId(String tripId) {
		this.tripId = tripId;
	}

	public void setOneStepTrip(Boolean oneStepTrip) {
		this.oneStepTrip = oneStepTrip;
	}

}
