/*
 * Selects the server base URL: getBaseURL returns the local REST root when DEV_SETTINGS_ON is true
 * and the production one otherwise. With the flag false, every call yields PROD_BASE_SERVER_URL,
 * which is built by appending "app/" and then "rest/" to the production base.
 */
package com.bradatro.license.contants;

public class DevelopmentEnvConstant {

	public static final String LOCAL_BASE_SERVER_IP = "192.168.1.5";
	public static final String LOCAL_SERVER_URL = "http://" + LOCAL_BASE_SERVER_IP + ":8080/License/";
	public static final String LOCAL_BASE_SERVER_URL = LOCAL_SERVER_URL + "rest/";

	public static final String PROD_BASE_SERVER_IP = "https://www.appserver.example:8080/";
	public static final String PROD_SERVER_URL = PROD_BASE_SERVER_IP + "app/";
	public static final String PROD_BASE_SERVER_URL = PROD_SERVER_URL + "rest/";
	public static final Boolean DEV_SETTINGS_ON= false;
	
	public static final Boolean DEV_SETTINGS__SMS_VERIFICATION= false;	

	public static String getBaseURL() {
		return DEV_SETTINGS_ON ? LOCAL_BASE_SERVER_URL : PROD_BASE_SERVER_URL;

	}

}
