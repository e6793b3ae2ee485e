/*
 * Flattens a DeviceInfo into five plain string fields so device details can travel inside a
 * request such as RegisterUserRequest. The values are read once in the constructor, and the
 * setters change only this object afterwards.
 */
package com.bradatro.license.web.api.json;

import com.bradatro.license.system.util.DeviceInfo;

public class DeviceDetail {
	public String deviceStr;
	public String softwareVersionStr;
	public String simOperatorName;
	public String simSerialNo;
	public String voiceMail;
	/**
	 * Copies each value when the object is built, so later changes to the DeviceInfo are not seen
	 * here. A null deviceInfo throws NullPointerException on the first getter call.
	 */
	public DeviceDetail(DeviceInfo deviceInfo) {
		this.deviceStr = deviceInfo.getDeviceStr();
		this.simOperatorName = deviceInfo.getSimOperatorName();
		this.simSerialNo = deviceInfo.getSimSerialNo();
		this.softwareVersionStr = deviceInfo.getSoftwareVersionStr();
		this.voiceMail = deviceInfo.getVoiceMail();
	}
	public String getDeviceStr() {
		return deviceStr;
	}
	public void setDeviceStr(String deviceStr) {
		this.deviceStr = deviceStr;
	}
	public String getSoftwareVersionStr() {
		return softwareVersionStr;
	}
	public void setSoftwareVersionStr(String softwareVersionStr) {
		this.softwareVersionStr = softwareVersionStr;
	}
	public String getSimSerialNo() {
		return simSerialNo;
	}
	public void setSimSerialNo(String simSerialNo) {
		this.simSerialNo = simSerialNo;
	}
	public String getVoiceMail() {
		return voiceMail;
	}
	public void setVoiceMail(String voiceMail) {
		this.voiceMail = voiceMail;
	}
	public String getSimOperatorName() {
		return simOperatorName;
	}
	public void setSimOperatorName(String simOperatorName) {
		this.simOperatorName = simOperatorName;
	}
}
