/*
 * Request body for editing a driver's profile. The driver id picks the record and the other
 * setters carry the new values; a field never set stays null.
 */
package com.bradatro.license.web.api.json;

public class DriverUpdateProfileRequest {

	/**
	 * Needed on every update; the other fields are optional.
	 */
	private String driverId;
	private String fullName;
	private String contactNumber;
	private String licenseNumber;
	private String batchNumber;
	private String nickName;

	public void setDriverId(String driverId) {
		this.driverId = driverId;
	}

	public void setFullName(String fullName) {
		this.fullName = fullName;
	}

	public void setContactNumber(String contactNumber) {
		this.contactNumber = contactNumber;
	}

	public void setLicenseNumber(String licenseNumber) {
		this.licenseNumber = licenseNumber;
	}

	public void setBatchNumber(String batchNumber) {
		this.batchNumber = batchNumber;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

}
