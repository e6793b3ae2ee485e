/*
 * Request body for changing the user's first and last name; either one may stay null.
 */
package com.bradatro.license.web.api.json;

public class EditProfileRequest {

	private String firstName;
	private String lastName;

	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}

	public void setLastName(String lastName) {
		this.lastName = lastName;
	}

}
