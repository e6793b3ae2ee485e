/*
 * Location upload for a trip, adding a timestamp, wait time, distance and a batch of LocationData
 * points to the inherited trip id and coordinates. Two Boolean flags mark special uploads.
 */
package com.bradatro.license.web.api.json;

import com.bradatro.license.data.model.LocationData;
import java.util.Date;
import java.util.List;

public class UserTripLocationDataRequest extends UserTripLocationRequest {

	private Date createdOn;
	private Long waitTime;
	private Double distance;
	private List<LocationData> locationDatas;
	/**
	 * Boxed: when left null, Gson's default settings omit the key.
	 */
	private Boolean updateWaitTimeOnly;
	private Boolean oldDataCommit;

	public void setCreatedOn(Date createdOn) {
		this.createdOn = createdOn;
	}

	public void setWaitTime(Long waitTime) {
		this.waitTime = waitTime;
	}

	public void setDistance(Double distance) {
		this.distance = distance;
	}

	public void setLocationDatas(List<LocationData> locationDatas) {
		this.locationDatas = locationDatas;
	}

	public void setUpdateWaitTimeOnly(Boolean updateWaitTimeOnly) {
		this.updateWaitTimeOnly = updateWaitTimeOnly;
	}

	public void setOldDataCommit(Boolean oldDataCommit) {
		this.oldDataCommit = oldDataCommit;
	}

}
