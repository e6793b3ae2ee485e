/*
 * The state of a trip in progress as the server returns it: driver, vehicle registration,
 * passenger, trip type code and location dump, all read-only.
 */
package com.bradatro.license.web.api.json;

public class OngoingTripResponse {

	private String driverId;
	private String driverName;
	private String driverPhone;
	private String driverProfileImage;
	private String registrationNumber;
	private String passengerName;
	private Integer tripType;
	/**
	 * Kept as raw JSON text; Utility.getMapMarks takes such a string and parses it into map
	 * markers.
	 */
	private String locationDump;

	public String getDriverId() {
		return driverId;
	}

	public String getDriverName() {
		return driverName;
	}

	public String getDriverPhone() {
		return driverPhone;
	}

	public String getDriverProfileImage() {
		return driverProfileImage;
	}

	public String getRegistrationNumber() {
		return registrationNumber;
	}

	public String getPassengerName() {
		return passengerName;
	}

	public Integer getTripType() {
		return tripType;
	}

	public String getLocationDump() {
		return locationDump;
	}

}
