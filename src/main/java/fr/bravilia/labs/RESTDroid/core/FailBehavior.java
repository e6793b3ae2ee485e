package fr.bravilia.labs.RESTDroid.core;

import java.util.ArrayList;

/**
 * Specifies the behavior that will be triggered when all retries failed
 */
public abstract class FailBehavior {

	/**
	 * The action to do
	 * @param ws the WebService currently running
	 * @param failedRequests The failed request of the same failBehavior class and super class
	 */
	public abstract void failAction(WebService ws, ArrayList<RESTRequest<? extends Resource>> failedRequests);
}
