/*
 * Holds requests whose retries all failed in one static, process-wide list.
 */
package fr.bravilia.labs.RESTDroid.core;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Runs the requests and keeps those that failed too many times for {@link FailBehaviorManager}
 */
public class WebService {

	/**
	 * CopyOnWriteArrayList lets a reader iterate a snapshot while another thread adds.
	 * getFailedRequests returns the live list, so callers can remove entries too.
	 */
	private static CopyOnWriteArrayList<RESTRequest<? extends Resource>> failedRequests = new CopyOnWriteArrayList<RESTRequest<? extends Resource>>();

	/**
	 * Keep a request whose retries all failed
	 */
	public static void addFailedRequest(RESTRequest<? extends Resource> request) {
		failedRequests.add(request);
	}

	public static CopyOnWriteArrayList<RESTRequest<? extends Resource>> getFailedRequests() {
		return failedRequests;
	}
}
