/*
 * OrmLite maps each annotated field to a column of location_data, and Gson turns the same object
 * into JSON in toString, so renaming a field changes both the column and the key.
 */
package com.bradatro.license.data.model;

import com.bradatro.license.util.GsonUtils;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

/**
 * A location point of a trip, stored until it is uploaded. It is also sent as it is inside
 * UserTripLocationDataRequest, so the field names are JSON keys too.
 */
@DatabaseTable(tableName = "location_data")
public class LocationData {

    /**
     * Assigned by the database on insert; null until the row is created.
     */
    @DatabaseField(generatedId = true)
    private Integer id;

    @DatabaseField
    private String tripId;

    @DatabaseField
    private Double latitude;

    @DatabaseField
    private Double longitude;

    @DatabaseField
    private Date createdOn;

    /**
     * A LocationCommitStatus value.
     */
    @DatabaseField
    private Integer status;

    /**
     * Seconds spent at this point.
     */
    @DatabaseField
    private Long waitTime;

    @Override
    public String toString() {
        // The whole object, id and status included, is written out, so every field shows up in the
        // JSON.
        return GsonUtils.gson.toJson(this);
    }

    public String getTripId() {
        return tripId;
    }

    public void setTripId(String tripId) {
        this.tripId = tripId;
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

    /**
     * Takes an integer from LocationCommitStatus.getValue, such as 0 for PENDING or 1 for
     * COMMITED.
     */
    public void setStatus(Integer status) {
        this.status = status;
    }

    public Long getWaitTime() {
        return waitTime;
    }

    public void setWaitTime(Long waitTime) {
        this.waitTime = waitTime;
    }
}
