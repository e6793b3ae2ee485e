/*
 * Records one location sample: coordinates, creation time, a distance and a waiting time. toString
 * renders the object as JSON through the shared GsonUtils instance.
 */
package com.bradatro.license.web.api.json;

import com.bradatro.license.util.GsonUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class LocationDump {

	private Double latitude;
	private Double longitude;
	private Date createdOn;
	private Double distance;
	private Long waitingTime;

	@Override
	public String toString() {
		// Uses the shared Gson instance, so the output format, including how createdOn is written,
		// follows that instance's configuration.
		return GsonUtils.gson.toJson(this);
	}

	public Double getLatitude() {
		return latitude;
	}

	public void setLatitude(Double latitude) {
		this.latitude = latitude;
	}

	public Double getLongitude() {
		return longitude;
	}

	public void setLongitude(Double longitude) {
		this.longitude = longitude;
	}

	public Date getCreatedOn() {
		return createdOn;
	}

	public void setCreatedOn(Date createdOn) {
		this.createdOn = createdOn;
	}

	public Double getDistance() {
		return distance;
	}

	public void setDistance(Double distance) {
		this.distance = distance;
	}

	public Long getWaitingTime() {
		return waitingTime;
	}

	public void setWaitingTime(Long waitingTime) {
		this.waitingTime = waitingTime;
	}

	/**
	 * Formats the date to text with one pattern and parses it back with another, dropping
	 * milliseconds along the way. Both steps use the default locale and time zone. A
	 * ParseException is printed and leaves the result null.
	 */
	private static Date formatDate(Date date){
		SimpleDateFormat formatter = new SimpleDateFormat(
				"MMM d, yyyy hh:mm:ss a");
		String dateStr = formatter.format(date);
		Date formattedDate=null;
		try {
			SimpleDateFormat df = new SimpleDateFormat("MMM d, yyyy HH:mm:ss");
			formattedDate = df.parse(dateStr);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return formattedDate;
	}
	
	
}
