/*
 * Links a request to the class of its fail behaviour. Only the class is kept, not an instance.
 */
package fr.bravilia.labs.RESTDroid.core;

/**
 * A request on a {@link Resource}, with the {@link FailBehavior} to trigger when all its retries failed
 */
public class RESTRequest<T extends Resource> {

	private Class<? extends FailBehavior> failBehaviorClass;

	/**
	 * @param failBehaviorClass the fail behavior of this request, it must have a public empty constructor
	 */
	public RESTRequest(Class<? extends FailBehavior> failBehaviorClass) {
		// The type parameter T is used by no field; it only tags the request with its resource
		// type.
		this.failBehaviorClass = failBehaviorClass;
	}

	public Class<? extends FailBehavior> getFailBehaviorClass() {
		return failBehaviorClass;
	}
}
