package fr.bravilia.labs.RESTDroid.core;

/**
 * List of the HTTP verb to specify which to use in the request
 */
public enum HTTPVerb {
	/**
	 * Requests can choose only among these four verbs.
	 */
	GET,
	POST,
	PUT,
	DELETE
}
