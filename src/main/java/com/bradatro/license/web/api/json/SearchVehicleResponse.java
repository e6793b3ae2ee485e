/*
 * Describes a found vehicle: its security code, registration number and details as strings, and
 * counts as Integers. driverCount starts at 0, while every other field starts null.
 */
package com.bradatro.license.web.api.json;

public class SearchVehicleResponse {
	private String securityCode;
	private String registrationNumber;
	private String vehicleInfo;
	/**
	 * Held as one String rather than a collection, so any splitting into separate images is up to
	 * the reader of this object.
	 */
	private String imagesList;
	/**
	 * Left null until set; TripType's numbering 1 to 7 is not applied or checked here.
	 */
	private Integer vehicleType;
	/**
	 * Starts at 0 so a reply built without drivers reads as zero, but setDriverCount(null) can
	 * still make it null.
	 */
	private Integer driverCount = 0;
	
	public String getSecurityCode() {
		return securityCode;
	}
	public void setSecurityCode(String securityCode) {
		this.securityCode = securityCode;
	}
	public String getRegistrationNumber() {
		return registrationNumber;
	}
	public void setRegistrationNumber(String registrationNumber) {
		this.registrationNumber = registrationNumber;
	}
	public String getVehicleInfo() {
		return vehicleInfo;
	}
	public void setVehicleInfo(String vehicleInfo) {
		this.vehicleInfo = vehicleInfo;
	}
	public String getImagesList() {
		return imagesList;
	}
	public void setImagesList(String imagesList) {
		this.imagesList = imagesList;
	}
	public Integer getVehicleType() {
		return vehicleType;
	}
	public void setVehicleType(Integer vehicleType) {
		this.vehicleType = vehicleType;
	}
	public Integer getDriverCount() {
		return driverCount;
	}
	public void setDriverCount(Integer driverCount) {
		this.driverCount = driverCount;
	} 
	
}
