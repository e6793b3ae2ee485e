/*
 * Reply to a tracking request: the trip UID, which shareTripURL puts into the link, plus the
 * driver's id, name, profile image and vehicle number.
 */
package com.bradatro.license.web.api.json;

public class TrackTripResponse {

	private String tripUID;
	private String driverId;
	private String driverName;
	private String driverProfileImage;
	private String vehicleNumber;

	public String getTripUID() {
		return tripUID;
	}

	public String getDriverId() {
		return driverId;
	}

	public String getDriverName() {
		return driverName;
	}

	public String getDriverProfileImage() {
		return driverProfileImage;
	}

	public String getVehicleNumber() {
		return vehicleNumber;
	}

}
