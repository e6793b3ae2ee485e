/*
 * Records a scan of a vehicle's code: the vehicle number, its secret code, when the scan happened
 * and where, as a string. All four fields start null.
 */
package com.bradatro.license.web.api.json;

import java.util.Date;

public class VehicleScanRequest {
	private String vehicleNumber;
	private String vehicleSecretCode;
	/**
	 * The same Date reference is stored and returned, so later changes to the caller's Date show
	 * through here.
	 */
	private Date codeScanTime;
	/**
	 * A single free-form string; no latitude or longitude format is parsed or checked here.
	 */
	private String latLang;
	public String getVehicleNumber() {
		return vehicleNumber;
	}
	public void setVehicleNumber(String vehicleNumber) {
		this.vehicleNumber = vehicleNumber;
	}
	public String getVehicleSecretCode() {
		return vehicleSecretCode;
	}
	public void setVehicleSecretCode(String vehicleSecretCode) {
		this.vehicleSecretCode = vehicleSecretCode;
	}
	public Date getCodeScanTime() {
		return codeScanTime;
	}
	public void setCodeScanTime(Date codeScanTime) {
		this.codeScanTime = codeScanTime;
	}
	public String getLatLang() {
		return latLang;
	}
	public void setLatLang(String latLang) {
		this.latLang = latLang;
	}
	
	
	
}
