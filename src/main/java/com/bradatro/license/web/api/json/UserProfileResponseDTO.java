/*
 * Profile reply with the user's first and last name and a profile image, all read-only.
 */
package com.bradatro.license.web.api.json;

public class UserProfileResponseDTO {

	private String firstName;
	private String lastName;
	private String profileImage;

	public String getFirstName() {
		return firstName;
	}

	public String getLastName() {
		return lastName;
	}

	public String getProfileImage() {
		return profileImage;
	}

}
