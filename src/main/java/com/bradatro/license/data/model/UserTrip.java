/*
 * OrmLite maps this to user_trip, one row per trip the device started, keyed by a generated id
 * that is separate from the trip's own tripId and tripUID strings.
 */
package com.bradatro.license.data.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

/**
 * The device's record of a trip it started, holding the distance covered so far.
 */
@DatabaseTable(tableName = "user_trip")
public class UserTrip {

    /**
     * Set by the database on insert.
     */
    @DatabaseField(generatedId = true)
    private Integer id;

    @DatabaseField
    private String tripId;

    @DatabaseField
    private String tripUID;

    @DatabaseField
    private Date startTime;

    /**
     * A TripStatus value.
     */
    @DatabaseField
    private Integer status;

    /**
     * Metres, summed step by step as the trip goes on.
     */
    @DatabaseField
    private Double distance = 0.0;

    public String getTripId() {
        return tripId;
    }

    public void setTripId(String tripId) {
        this.tripId = tripId;
    }

    public void setTripUID(String tripUID) {
        this.tripUID = tripUID;
    }

    public void setStartTime(Date startTime) {
        this.startTime = startTime;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    /**
     * Starts at 0.0 rather than null, so a new row can be added to before any distance is stored.
     */
    public Double getDistance() {
        return distance;
    }

    public void setDistance(Double distance) {
        this.distance = distance;
    }
}
