/*
 * Reports the result of a vehicle scan: the vehicle number, a verification status, other details
 * and a warning message.
 */
package com.bradatro.license.web.api.json;

public class VehicleScanResponse {
	private String vehicleNumber;
	/**
	 * A String here, unlike the Boolean verificationStatus in UserKeyVerificationRequest, so the
	 * two cannot be copied into each other directly.
	 */
	private String verificationStatus;
	private String otherInfo;
	/**
	 * Null when no warning has been set; nothing here requires it to be filled when the status
	 * shows a problem.
	 */
	private String warningText;
	
	public String getVehicleNumber() {
		return vehicleNumber;
	}
	public void setVehicleNumber(String vehicleNumber) {
		this.vehicleNumber = vehicleNumber;
	}
	public String getVerificationStatus() {
		return verificationStatus;
	}
	public void setVerificationStatus(String verificationStatus) {
		this.verificationStatus = verificationStatus;
	}
	public String getOtherInfo() {
		return otherInfo;
	}
	public void setOtherInfo(String otherInfo) {
		this.otherInfo = otherInfo;
	}
	public String getWarningText() {
		return warningText;
	}
	public void setWarningText(String warningText) {
		this.warningText = warningText;
	}
	
}
