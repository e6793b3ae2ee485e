/*
 * Holds the reply for a registration image: the image location, a vehicle-driver id, a status and
 * a security code, all as strings. Every field is null until its setter is called.
 */
package com.bradatro.license.web.api.json;

public class RegistrationImageResponse {
	/**
	 * Kept as a string, not a URL object, so the caller parses it if needed.
	 */
	private String imageURL;
	private String vehicleDriverId;
	private String status;
	private String securityCode;
	
	public String getImageURL() {
		return imageURL;
	}
	public void setImageURL(String imageURL) {
		this.imageURL = imageURL;
	}
	public String getVehicleDriverId() {
		return vehicleDriverId;
	}
	public void setVehicleDriverId(String vehicleDriverId) {
		this.vehicleDriverId = vehicleDriverId;
	}
	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	public String getSecurityCode() {
		return securityCode;
	}
	public void setSecurityCode(String securityCode) {
		this.securityCode = securityCode;
	}
	
	
}
