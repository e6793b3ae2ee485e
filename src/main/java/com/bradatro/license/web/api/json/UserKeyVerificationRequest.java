/*
 * Carries the keys and phone numbers used to check a user or installation: installation key,
 * installation secret key, SMS key, pass key, verification key, the current contact number and a
 * new one. Every field starts null, and no method checks which keys are present or whether they
 * match. A maintainer must keep each setter paired with its own field, because all seven strings
 * share one type and a swap still compiles.
 */
package com.bradatro.license.web.api.json;

public class UserKeyVerificationRequest {
 private String installationKey;
 private String installationSecretKey;
 private String smsKey;
 private String passKey;
 private String verificationKey;
 private String contactNumber;
 /**
  * Kept beside contactNumber so one request can name both the old and the new number.
  */
 private String newContactNumber;
 /**
  * Boxed, so it stays null until set; unboxing an unset status throws.
  */
 private Boolean verificationStatus;
public String getContactNumber() {
	return contactNumber;
}
public void setContactNumber(String contactNumber) {
	this.contactNumber = contactNumber;
}
public String getInstallationKey() {
	return installationKey;
}
public void setInstallationKey(String installationKey) {
	this.installationKey = installationKey;
}
public String getInstallationSecretKey() {
	return installationSecretKey;
}
public void setInstallationSecretKey(String installationSecretKey) {
	this.installationSecretKey = installationSecretKey;
}
public String getPassKey() {
	return passKey;
}
public void setPassKey(String passKey) {
	this.passKey = passKey;
}
public String getSmsKey() {
	return smsKey;
}
public void setSmsKey(String smsKey) {
	this.smsKey = smsKey;
}
public String getVerificationKey() {
	return verificationKey;
}
public void setVerificationKey(String verificationKey) {
	this.verificationKey = verificationKey;
}
public String getNewContactNumber() {
	return newContactNumber;
}
public void setNewContactNumber(String newContactNumber) {
	this.newContactNumber = newContactNumber;
}
public Boolean getVerificationStatus() {
	return verificationStatus;
}
public void setVerificationStatus(Boolean verificationStatus) {
	this.verificationStatus = verificationStatus;
}

 
}
