/*
 * Asks to confirm a trip on a vehicle, giving the vehicle id, a position and the vehicle's
 * security code as strings. It also gives a numeric trip type.
 */
package com.bradatro.license.web.api.json;

public class TripConfirmRequest {
	private String vehicleId;
	private String latLong;
	private String vehicleSecurityCode;
	/**
	 * Nothing here limits the value; TripType.getTitle and getImage return "" and 0 for numbers
	 * outside 1 to 7.
	 */
	private Integer tripType;
	
	public String getVehicleId() {
		return vehicleId;
	}
	public void setVehicleId(String vehicleId) {
		this.vehicleId = vehicleId;
	}
	public String getLatLong() {
		return latLong;
	}
	public void setLatLong(String latLong) {
		this.latLong = latLong;
	}
	public String getVehicleSecurityCode() {
		return vehicleSecurityCode;
	}
	public void setVehicleSecurityCode(String vehicleSecurityCode) {
		this.vehicleSecurityCode = vehicleSecurityCode;
	}
	public Integer getTripType() {
		return tripType;
	}
	public void setTripType(Integer tripType) {
		this.tripType = tripType;
	}
	
	
}
