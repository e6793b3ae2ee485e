/*
 * Request body carrying only the user's contact number.
 */
package com.bradatro.license.web.api.json;

public class UserAccountRequest {

	private String contactNumber;

	public void setContactNumber(String contactNumber) {
		this.contactNumber = contactNumber;
	}

}
