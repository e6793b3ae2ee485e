/*
 * The sender shown on a notification: full name and profile image, both read-only.
 */
package com.bradatro.license.web.api.json;

public class SenderDTO {

	private String fullName;
	private String profileImage;

	public String getFullName() {
		return fullName;
	}

	public String getProfileImage() {
		return profileImage;
	}

}
