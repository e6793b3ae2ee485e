/*
 * Login reply carrying the contact number, a server secret code and a verification key; Gson fills
 * the fields directly, without setters.
 */
package com.bradatro.license.web.api.json;

public class LoginResponse {

	private String contactNumber;
	private String serverSecretCode;
	private String verificationKey;

	public String getContactNumber() {
		return contactNumber;
	}

	public String getServerSecretCode() {
		return serverSecretCode;
	}

	public String getVerificationKey() {
		return verificationKey;
	}

}
