/*
 * Carries the fields of a login-style request: a contact number, several credential and code
 * strings, an optional second contact number and the device's DeviceInfo. Every field is a plain
 * nullable value with no defaults or checks, so the code that reads the request decides which
 * fields must be present.
 */
package com.bradatro.license.web.api.json;

import com.bradatro.license.system.util.DeviceInfo;

public class LoginRequest {
	private String contactNumber;
	private String password;
	private String phoneVerificationCode;
	private String serverSecretCode;
	/**
	 * Unlike RegisterUserRequest, which takes device details as a string and a DeviceDetail, this
	 * request holds the DeviceInfo object itself.
	 */
	private DeviceInfo deviceInfo;
	private String installationSecretKey;
	private String verificationKey;
	private String passKey;
	/**
	 * Held apart from contactNumber so that one request can carry two numbers at once.
	 */
	private String newContactNumber;
    private String passcode;
    
    
    
	public String getPasscode() {
		return passcode;
	}

	public void setPasscode(String passcode) {
		this.passcode = passcode;
	}

	public String getContactNumber() {
		return contactNumber;
	}

	public void setContactNumber(String contactNumber) {
		this.contactNumber = contactNumber;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getPhoneVerificationCode() {
		return phoneVerificationCode;
	}

	public void setPhoneVerificationCode(String phoneVerificationCode) {
		this.phoneVerificationCode = phoneVerificationCode;
	}

	public String getServerSecretCode() {
		return serverSecretCode;
	}

	public void setServerSecretCode(String serverSecretCode) {
		this.serverSecretCode = serverSecretCode;
	}

	public DeviceInfo getDeviceInfo() {
		return deviceInfo;
	}

	public void setDeviceInfo(DeviceInfo deviceInfo) {
		this.deviceInfo = deviceInfo;
	}

	public String getInstallationSecretKey() {
		return installationSecretKey;
	}

	public void setInstallationSecretKey(String installationSecretKey) {
		this.installationSecretKey = installationSecretKey;
	}

	public String getVerificationKey() {
		return verificationKey;
	}

	public void setVerificationKey(String verificationKey) {
		this.verificationKey = verificationKey;
	}

	public String getPassKey() {
		return passKey;
	}

	public void setPassKey(String passKey) {
		this.passKey = passKey;
	}

	public String getNewContactNumber() {
		return newContactNumber;
	}

	public void setNewContactNumber(String newContactNumber) {
		this.newContactNumber = newContactNumber;
	}

	
}
