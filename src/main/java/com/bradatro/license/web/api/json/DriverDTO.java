/*
 * Holds one driver's summary for API responses: identity and contact text, a status string, the
 * last update time, a review score and counts of panic alerts, subscribers and good, ok and bad
 * votes. The class only stores values set by the caller and computes nothing from them.
 */
package com.bradatro.license.web.api.json;

import java.util.Date;

public class DriverDTO {

	private String fullName;
	private String profileImage;
	private String status;
	private String driverId;
	private Date updatedOn;
	/**
	 * The Integer counters start at 0 rather than null, so a response built without setting them
	 * reports zero. A caller can still set null explicitly through the setters.
	 */
	private Integer panicAlertCount = 0;
	private String contactNumber;
	/**
	 * Unlike the counters, reviewScore has no default and stays null until set, so readers must
	 * allow for a missing score.
	 */
	private Double reviewScore;
	private Integer subscriberCount = 0;

	/**
	 * The three vote tallies are kept separately, and nothing here sums them or checks them
	 * against any total.
	 */
	private Integer goodVoteCount = 0;
	private Integer okVoteCount = 0;
	private Integer badVoteCount = 0;

	public String getFullName() {
		return fullName;
	}

	public void setFullName(String fullName) {
		this.fullName = fullName;
	}

	public String getProfileImage() {
		return profileImage;
	}

	public void setProfileImage(String profileImage) {
		this.profileImage = profileImage;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getDriverId() {
		return driverId;
	}

	public void setDriverId(String driverId) {
		this.driverId = driverId;
	}

	public Integer getPanicAlertCount() {
		return panicAlertCount;
	}

	public void setPanicAlertCount(Integer panicAlertCount) {
		this.panicAlertCount = panicAlertCount;
	}

	public Date getUpdatedOn() {
		return updatedOn;
	}

	public void setUpdatedOn(Date updatedOn) {
		this.updatedOn = updatedOn;
	}

	public String getContactNumber() {
		return contactNumber;
	}

	public void setContactNumber(String contactNumber) {
		this.contactNumber = contactNumber;
	}

	public Double getReviewScore() {
		return reviewScore;
	}

	public void setReviewScore(Double reviewScore) {
		this.reviewScore = reviewScore;
	}

	public Integer getSubscriberCount() {
		return subscriberCount;
	}

	public void setSubscriberCount(Integer subscriberCount) {
		this.subscriberCount = subscriberCount;
	}

	public Integer getGoodVoteCount() {
		return goodVoteCount;
	}

	public void setGoodVoteCount(Integer goodVoteCount) {
		this.goodVoteCount = goodVoteCount;
	}

	public Integer getOkVoteCount() {
		return okVoteCount;
	}

	public void setOkVoteCount(Integer okVoteCount) {
		this.okVoteCount = okVoteCount;
	}

	public Integer getBadVoteCount() {
		return badVoteCount;
	}

	public void setBadVoteCount(Integer badVoteCount) {
		this.badVoteCount = badVoteCount;
	}

}
