/*
 * Collects a driver's full profile for the API: identity, contact, image and vehicle lists, rating
 * and status text, and several counters. Most counters start at 0. getReportedCases derives its
 * result from the three case counters each time it is called, so that total cannot drift from
 * them. The lists are stored by reference as given.
 */
package com.bradatro.license.web.api.json;

import java.util.List;

public class DriverProfileDTO {

	private String driverId;
	private String fullName;
	private String contact;
	private List<String> imagesURL;
	private List<String> vehicleNumbers;
	private String driverRating;
	private String status;
	/**
	 * Primitive ints cannot be null and read 0 until set. vehicleCount is kept apart from
	 * vehicleNumbers, and nothing here keeps the two in step.
	 */
	private int tripCount = 0;
	private int panicAlertCount = 0;
	private int vehicleCount = 0;
	private Integer goodVoteCount = 0;
	private Integer okVoteCount = 0;
	private Integer badVoteCount = 0;
	/**
	 * These three Integer counters start at 0 so that getReportedCases can add them without
	 * unboxing a null. Setting any of them to null makes that getter throw NullPointerException.
	 */
	private Integer overSpeedingCases = 0;
	private Integer overChargingCases = 0;
	private Integer behaviourCases = 0;
	/**
	 * No default: this field holds only the last value set or computed, and getReportedCases
	 * overwrites it on every call.
	 */
	private Integer reportedCases;
	private String driverProfileImage;
	private String licenseNumber;
	private String batchNumber;
	private String nickName;

	public String getDriverId() {
		return driverId;
	}

	public void setDriverId(String driverId) {
		this.driverId = driverId;
	}

	public String getContact() {
		return contact;
	}

	public void setContact(String contact) {
		this.contact = contact;
	}

	public String getFullName() {
		return fullName;
	}

	public void setFullName(String fullName) {
		this.fullName = fullName;
	}

	public List<String> getImagesURL() {
		return imagesURL;
	}

	public void setImagesURL(List<String> imagesURL) {
		this.imagesURL = imagesURL;
	}

	public List<String> getVehicleNumbers() {
		return vehicleNumbers;
	}

	public void setVehicleNumbers(List<String> vehicleNumbers) {
		this.vehicleNumbers = vehicleNumbers;
	}

	public String getDriverRating() {
		return driverRating;
	}

	public void setDriverRating(String driverRating) {
		this.driverRating = driverRating;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public int getTripCount() {
		return tripCount;
	}

	public void setTripCount(int tripCount) {
		this.tripCount = tripCount;
	}

	public int getPanicAlertCount() {
		return panicAlertCount;
	}

	public void setPanicAlertCount(int panicAlertCount) {
		this.panicAlertCount = panicAlertCount;
	}

	public int getVehicleCount() {
		return vehicleCount;
	}

	public void setVehicleCount(int vehicleCount) {
		this.vehicleCount = vehicleCount;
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

	public Integer getOverSpeedingCases() {
		return overSpeedingCases;
	}

	public void setOverSpeedingCases(Integer overSpeedingCases) {
		this.overSpeedingCases = overSpeedingCases;
	}

	public Integer getOverChargingCases() {
		return overChargingCases;
	}

	public void setOverChargingCases(Integer overChargingCases) {
		this.overChargingCases = overChargingCases;
	}

	public Integer getBehaviourCases() {
		return behaviourCases;
	}

	public void setBehaviourCases(Integer behaviourCases) {
		this.behaviourCases = behaviourCases;
	}

	/**
	 * Adds behaviour, over-speeding and over-charging cases and stores the sum before returning
	 * it, so a value passed to setReportedCases is replaced on the next read. For example, counts
	 * of 2, 1 and 0 give 3.
	 */
	public Integer getReportedCases() {
		this.reportedCases = getBehaviourCases() + getOverSpeedingCases()
				+ getOverChargingCases();
		return reportedCases;
	}

	/**
	 * The stored value lasts only until getReportedCases runs again, which replaces it with the
	 * sum of the three case counters.
	 */
	public void setReportedCases(Integer reportedCases) {
		this.reportedCases = reportedCases;
	}

	public String getDriverProfileImage() {
		return driverProfileImage;
	}

	public void setDriverProfileImage(String driverProfileImage) {
		this.driverProfileImage = driverProfileImage;
	}

	public String getLicenseNumber() {
		return licenseNumber;
	}

	public void setLicenseNumber(String licenseNumber) {
		this.licenseNumber = licenseNumber;
	}

	public String getBatchNumber() {
		return batchNumber;
	}

	public void setBatchNumber(String batchNumber) {
		this.batchNumber = batchNumber;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

}
