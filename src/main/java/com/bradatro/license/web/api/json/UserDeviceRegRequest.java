/*
 * Registers a device: the Android device key, a DeviceInfo object written as a nested JSON object,
 * and the app version string.
 */
package com.bradatro.license.web.api.json;

import com.bradatro.license.system.util.DeviceInfo;

public class UserDeviceRegRequest {

	private String androidDeviceKey;
	private DeviceInfo deviceInfo;
	private String appVersion;

	public void setAndroidDeviceKey(String androidDeviceKey) {
		this.androidDeviceKey = androidDeviceKey;
	}

	public void setDeviceInfo(DeviceInfo deviceInfo) {
		this.deviceInfo = deviceInfo;
	}

	public void setAppVersion(String appVersion) {
		this.appVersion = appVersion;
	}

}
