/*
 * Describes one contact of the user for API responses: name, number, email, image, numeric install
 * status, alert setting and status codes, a last-update time, an id and five Boolean flags.
 * NotificationDTO holds one as its friend field. The class only stores values and enforces no link
 * between the flags.
 */
package com.bradatro.license.web.api.json;

import java.util.Date;

public class FriendDTO {

	private String fullName;
	private String contactNumber;
	private String emailId;
	private String profileImage;
	/**
	 * Numeric codes with no defaults; their meaning is set by the code that fills them, and they
	 * stay null when not provided.
	 */
	private Integer appInstallationStatus;
	private Integer alertConfig;
	private Date lastUpdated;
	/**
	 * Each Boolean flag starts at false rather than null, so a contact built without touching a
	 * flag reports it as off. The flags are independent, and more than one may be true at once.
	 */
	private Boolean defaultContact = false;
	private Boolean knownContact = false;
	private Boolean sharedTripContact = false;
	private Boolean emergencyContact = false;
	private Boolean numberVerified = false;
	/**
	 * contactId is a separate string from contactNumber, and nothing here keeps the two
	 * consistent.
	 */
	private String contactId;
	private Integer status;

	public String getFullName() {
		return fullName;
	}

	public void setFullName(String fullName) {
		this.fullName = fullName;
	}

	public String getContactNumber() {
		return contactNumber;
	}

	public void setContactNumber(String contactNumber) {
		this.contactNumber = contactNumber;
	}

	public String getEmailId() {
		return emailId;
	}

	public void setEmailId(String emailId) {
		this.emailId = emailId;
	}

	public String getProfileImage() {
		return profileImage;
	}

	public void setProfileImage(String profileImage) {
		this.profileImage = profileImage;
	}

	public Integer getAppInstallationStatus() {
		return appInstallationStatus;
	}

	public void setAppInstallationStatus(Integer appInstallationStatus) {
		this.appInstallationStatus = appInstallationStatus;
	}

	public Integer getAlertConfig() {
		return alertConfig;
	}

	public void setAlertConfig(Integer alertConfig) {
		this.alertConfig = alertConfig;
	}

	public Date getLastUpdated() {
		return lastUpdated;
	}

	public void setLastUpdated(Date lastUpdated) {
		this.lastUpdated = lastUpdated;
	}

	public Boolean getNumberVerified() {
		return numberVerified;
	}

	public void setNumberVerified(Boolean numberVerified) {
		this.numberVerified = numberVerified;
	}

	public String getContactId() {
		return contactId;
	}

	public void setContactId(String contactId) {
		this.contactId = contactId;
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

	public Boolean getSharedTripContact() {
		return sharedTripContact;
	}

	public void setSharedTripContact(Boolean sharedTripContact) {
		this.sharedTripContact = sharedTripContact;
	}

	public Integer getStatus() {
		return status;
	}

	public void setStatus(Integer status) {
		this.status = status;
	}

	public Boolean getEmergencyContact() {
		return emergencyContact;
	}

	public void setEmergencyContact(Boolean emergencyContact) {
		this.emergencyContact = emergencyContact;
	}

}
