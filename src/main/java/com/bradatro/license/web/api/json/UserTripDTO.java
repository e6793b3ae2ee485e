/*
 * One trip as the server describes it: identifiers, type code, title, start time, distance, driver
 * and vehicle details and an image URL. Gson fills the fields and nothing else sets them.
 */
package com.bradatro.license.web.api.json;

import java.util.Date;

public class UserTripDTO {

	private String tripId;
	private String tripUID;
	private Integer tripType;
	private String title;
	/**
	 * Read from epoch milliseconds when the GsonUtils adapters parse the reply.
	 */
	private Date startTime;
	/**
	 * Metres.
	 */
	private Double distanceCovered;
	private String driverId;
	private String driverName;
	private String contactNumber;
	private String vehicleNumber;
	private String imageURL;

	public String getTripId() {
		return tripId;
	}

	public String getTripUID() {
		return tripUID;
	}

	public Integer getTripType() {
		return tripType;
	}

	public String getTitle() {
		return title;
	}

	public Date getStartTime() {
		return startTime;
	}

	public Double getDistanceCovered() {
		return distanceCovered;
	}

	public String getDriverId() {
		return driverId;
	}

	public String getDriverName() {
		return driverName;
	}

	public String getContactNumber() {
		return contactNumber;
	}

	public String getVehicleNumber() {
		return vehicleNumber;
	}

	public String getImageURL() {
		return imageURL;
	}

}
