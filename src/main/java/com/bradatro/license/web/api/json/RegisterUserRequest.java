/*
 * Carries a new user's registration data: contact number, first and last name, a security code, a
 * verification code and device details in two forms, a raw deviceInfo string and a structured
 * DeviceDetail. It can also nest a UserKeyVerificationRequest, so key verification travels in the
 * same request. None of the fields has a default or validation.
 */
package com.bradatro.license.web.api.json;

public class RegisterUserRequest {

	private String contactNumber;
	private String firstName;
	private String lastName;
	private String securityCode;
	/**
	 * Kept as a plain string beside deviceDetail; nothing here derives one from the other, so the
	 * two may disagree.
	 */
	private String deviceInfo;
	private String verificationCode;
	private DeviceDetail deviceDetail;
	private UserKeyVerificationRequest userKeyVerificationRequest;

	public String getContactNumber() {
		return contactNumber;
	}

	public void setContactNumber(String contactNumber) {
		this.contactNumber = contactNumber;
	}

	public String getSecurityCode() {
		return securityCode;
	}

	public void setSecurityCode(String securityCode) {
		this.securityCode = securityCode;
	}

	public String getDeviceInfo() {
		return deviceInfo;
	}

	public void setDeviceInfo(String deviceInfo) {
		this.deviceInfo = deviceInfo;
	}

	public String getVerificationCode() {
		return verificationCode;
	}

	public void setVerificationCode(String verificationCode) {
		this.verificationCode = verificationCode;
	}

	public DeviceDetail getDeviceDetail() {
		return deviceDetail;
	}

	public void setDeviceDetail(DeviceDetail deviceDetail) {
		this.deviceDetail = deviceDetail;
	}

	public UserKeyVerificationRequest getUserKeyVerificationRequest() {
		return userKeyVerificationRequest;
	}

	public void setUserKeyVerificationRequest(
			UserKeyVerificationRequest userKeyVerificationRequest) {
		this.userKeyVerificationRequest = userKeyVerificationRequest;
	}

	public String getFirstName() {
		return firstName;
	}

	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}

	public String getLastName() {
		return lastName;
	}

	public void setLastName(String lastName) {
		this.lastName = lastName;
	}

}
