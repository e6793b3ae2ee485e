/*
 * Links a vehicle, a driver and a trip, with the vehicle-driver id and security code as strings.
 * It also has a flag that defaults to false.
 */
package com.bradatro.license.web.api.json;

public class VehicleDriverResponse {
	private String vehicleId;
	private String driverId;
	private String vehicleDriverId;
	private String securityCode;
	private String tripId;
	/**
	 * A primitive boolean, unlike the boxed flags in the other request types, so it can never be
	 * null and an unset value reads as false. Its getter is named isNotStartedYet, not
	 * getNotStartedYet.
	 */
	private boolean notStartedYet = false;
	
	public String getVehicleId() {
		return vehicleId;
	}
	public void setVehicleId(String vehicleId) {
		this.vehicleId = vehicleId;
	}
	public String getDriverId() {
		return driverId;
	}
	public void setDriverId(String driverId) {
		this.driverId = driverId;
	}
	public String getVehicleDriverId() {
		return vehicleDriverId;
	}
	public void setVehicleDriverId(String vehicleDriverId) {
		this.vehicleDriverId = vehicleDriverId;
	}
	public String getSecurityCode() {
		return securityCode;
	}
	public void setSecurityCode(String securityCode) {
		this.securityCode = securityCode;
	}
	public String getTripId() {
		return tripId;
	}
	public void setTripId(String tripId) {
		this.tripId = tripId;
	}
	public boolean isNotStartedYet() {
		return notStartedYet;

	}
	public void setNotStartedYet(boolean notStartedYet) {
		this.notStartedYet = notStartedYet;
	}
	
	
}
