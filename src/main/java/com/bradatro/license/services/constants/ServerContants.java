/*
 * Holds the server address strings and the MIME content-type strings used for requests. Both URL
 * constants are built from BASE_SERVER_IP, so changing that one field moves both.
 */
package com.bradatro.license.services.constants;

public class ServerContants {

	/*
	 * BASE URL
	 */
	public static final String BASE_SERVER_IP = "192.168.1.2";
	public static final String BASE_SERVER_URL = "http://"+BASE_SERVER_IP+":8080/License/rest/";
	

	/**
	 * Same host and port as BASE_SERVER_URL, but without the rest/ path segment.
	 */
	public static final String SERVER_URL = "http://"+BASE_SERVER_IP+":8080/License/";
	
	/*
	 * FORMAT TYPE
	 */
	public static final String JSON_REQUEST = "application/json";
	public static final String UPLOAD_IMAGE = "multipart/form-data";
	public static final String UPLOAD_IMAGE_MIXED = "multipart/mixed";
	public static final String APPLICATION_OCTET_STREAM = "application/octet-stream";

}
