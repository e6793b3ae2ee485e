/*
 * Carries a vehicle search: a registration number and a search code, both strings, both null until
 * set.
 */
package com.bradatro.license.web.api.json;

public class SearchVehicleRequest {
	private String registrationNumber;
	private String searchCode;
	
	public String getRegistrationNumber() {
		return registrationNumber;
	}
	public void setRegistrationNumber(String registrationNumber) {
		this.registrationNumber = registrationNumber;
	}
	public String getSearchCode() {
		return searchCode;
	}
	public void setSearchCode(String searchCode) {
		this.searchCode = searchCode;
	}
	
	
}
