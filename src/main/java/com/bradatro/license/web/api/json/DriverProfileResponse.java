/*
 * A driver's profile reply: the id and a list of image URLs, which is null when the key is absent.
 */
package com.bradatro.license.web.api.json;

import java.util.List;

public class DriverProfileResponse {

	private String driverId;
	private List<String> imagesURL;

	public String getDriverId() {
		return driverId;
	}

	public List<String> getImagesURL() {
		return imagesURL;
	}

}
