/*
 * Describes one piece of trip feedback: which trip and when, who reviewed it, three yes/no
 * complaint flags, a rating, when it was submitted and a free-text message. The flags start false,
 * so an unset flag reads as "not reported". The dates, names, message and rating start null.
 */
package com.bradatro.license.web.api.json;

import java.util.Date;

public class TripFeedbackDTO {
	private String tripId;
	/**
	 * The trip's own date, separate from submittedOn, the time the feedback was given.
	 */
	private Date tripDate;
	private String reviewerName;
	private String reviewerImage;
	/**
	 * Boxed Boolean defaulting to false; setOverspeeding(null) replaces the default with null, so
	 * readers that unbox this can fail.
	 */
	private Boolean overspeeding = false;
	/**
	 * Same default and null behaviour as overspeeding.
	 */
	private Boolean overcharging = false;
	/**
	 * Same default and null behaviour as overspeeding; only the flag is kept, not what kind of
	 * behaviour.
	 */
	private Boolean behaviour = false;
	
	
	/**
	 * rating has no default. TripRating.getImage maps only 0, 1 and 2 to images and returns 0 for
	 * any other value.
	 */
	private Integer rating;
	private Date submittedOn;
	private String message;
	
	public String getTripId() {
		return tripId;
	}
	public void setTripId(String tripId) {
		this.tripId = tripId;
	}
	public Date getTripDate() {
		return tripDate;
	}
	public void setTripDate(Date tripDate) {
		this.tripDate = tripDate;
	}
	public String getReviewerName() {
		return reviewerName;
	}
	public void setReviewerName(String reviewerName) {
		this.reviewerName = reviewerName;
	}
	public String getReviewerImage() {
		return reviewerImage;
	}
	public void setReviewerImage(String reviewerImage) {
		this.reviewerImage = reviewerImage;
	}
	public Boolean getOverspeeding() {
		return overspeeding;
	}
	public void setOverspeeding(Boolean overspeeding) {
		this.overspeeding = overspeeding;
	}
	public Boolean getOvercharging() {
		return overcharging;
	}
	public void setOvercharging(Boolean overcharging) {
		this.overcharging = overcharging;
	}
	public Boolean getBehaviour() {
		return behaviour;
	}
	public void setBehaviour(Boolean behaviour) {
		this.behaviour = behaviour;
	}
	public Integer getRating() {
		return rating;
	}
	public void setRating(Integer rating) {
		this.rating = rating;
	}
	public Date getSubmittedOn() {
		return submittedOn;
	}
	public void setSubmittedOn(Date submittedOn) {
		this.submittedOn = submittedOn;
	}
	public String getMessage() {
		return message;
	}
	public void setMessage(String message) {
		this.message = message;
	}
}
