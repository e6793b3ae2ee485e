/*
 * Reply to ending a trip: the trip id, the driver's name and phone, and three report flags read
 * through getters.
 */
package com.bradatro.license.web.api.json;

public class FinishTripResponse {

	private String tripId;
	private String driverName;
	private String driverPhone;
	/**
	 * The report flags default to false: callers test them directly.
	 */
	private Boolean overspeeding = false;
	/**
	 * These false defaults hold only when the key is absent; an explicit JSON null leaves null,
	 * which throws when it is auto-unboxed.
	 */
	private Boolean overcharging = false;
	private Boolean badBehaviour = false;

	public String getTripId() {
		return tripId;
	}

	public String getDriverName() {
		return driverName;
	}

	public String getDriverPhone() {
		return driverPhone;
	}

	public Boolean getOverspeeding() {
		return overspeeding;
	}

	public Boolean getOvercharging() {
		return overcharging;
	}

	public Boolean getBadBehaviour() {
		return badBehaviour;
	}

}
