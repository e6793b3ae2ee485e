/*
 * Declares an empty reply type with no fields or methods.
 */
package com.bradatro.license.web.api.json;

public class TripFeedbackResponse {

}
