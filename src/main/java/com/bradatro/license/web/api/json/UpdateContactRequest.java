/*
 * Carries a change to a contact entry: the contact number, a trip id, and three Boolean flags for
 * default, trip sharing and emergency use. The flags are boxed and start null, so a request can
 * tell "not sent" apart from false. Nothing here ties the trip id to the sharing flag.
 */
package com.bradatro.license.web.api.json;

public class UpdateContactRequest {
  /**
   * Null, true or false; readers that unbox this without a null check will fail on an unset flag.
   */
  private Boolean markDefault;
  private Boolean shareTrip;
  private String tripId;
  private String contactNumber;
  private Boolean emergencyContact;
  
public Boolean getMarkDefault() {
	return markDefault;
}
public void setMarkDefault(Boolean markDefault) {
	this.markDefault = markDefault;
}
public Boolean getShareTrip() {
	return shareTrip;
}
public void setShareTrip(Boolean shareTrip) {
	this.shareTrip = shareTrip;
}
public String getTripId() {
	return tripId;
}
public void setTripId(String tripId) {
	this.tripId = tripId;
}
public String getContactNumber() {
	return contactNumber;
}
public void setContactNumber(String contactNumber) {
	this.contactNumber = contactNumber;
}
public Boolean getEmergencyContact() {
	return emergencyContact;
}
public void setEmergencyContact(Boolean emergencyContact) {
	this.emergencyContact = emergencyContact;
}

}
