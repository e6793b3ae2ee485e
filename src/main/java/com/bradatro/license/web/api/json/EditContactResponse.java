/*
 * Reports one contact's number with its numeric app installation status and two Boolean flags.
 * None of the fields has a default, so unlike FriendDTO the flags are null, not false, when left
 * unset.
 */
package com.bradatro.license.web.api.json;

public class EditContactResponse {

	private String contactNumber;
	private Integer appInstallationStatus;
	private Boolean defaultContact;
	private Boolean knownContact;

	public Integer getAppInstallationStatus() {
		return appInstallationStatus;
	}

	public void setAppInstallationStatus(Integer appInstallationStatus) {
		this.appInstallationStatus = appInstallationStatus;
	}

	public Boolean getDefaultContact() {
		return defaultContact;
	}

	public void setDefaultContact(Boolean defaultContact) {
		this.defaultContact = defaultContact;
	}

	public Boolean getKnownContact() {
		return knownContact;
	}

	public void setKnownContact(Boolean knownContact) {
		this.knownContact = knownContact;
	}

	public String getContactNumber() {
		return contactNumber;
	}

	public void setContactNumber(String contactNumber) {
		this.contactNumber = contactNumber;
	}

}
