package fr.bravilia.labs.RESTDroid.core;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Static-only holder that creates each fail behavior once and passes it the failed requests that
 * belong to it.
 */
public class FailBehaviorManager {
	/**
	 * The Fail Behaviors that will be triggered by WebService<br/>
	 * Can contain multiple fail behaviors, one per class<br/>
	 * Those behaviors must have a empty constructor<br/>
	 * Prepared for inheritance, could be a FooFailBehavior that extends FailBehavior and a BarFailBehavior that extends FooFailBehavior
	 */
	private static HashMap<Class<? extends FailBehavior>,FailBehavior> failBehaviors = new HashMap<Class<? extends FailBehavior>, FailBehavior>();
	
	/**
	 * Private so the class is used only through its static methods.
	 */
	private FailBehaviorManager(){
	}
	
	/**
	 * Trigger the fail behavior of all requests failed too many time
	 */
	public static void trigger(WebService context, Class<? extends FailBehavior> failBehaviorClass) throws NoSuchMethodException, IllegalArgumentException, InstantiationException, IllegalAccessException, InvocationTargetException{
		//sort of failed requests per behavior
		CopyOnWriteArrayList<RESTRequest<? extends Resource>> failedRequests = WebService.getFailedRequests();
		// Keyed by each request's own behavior class, so subclass matches are grouped and handled
		// apart from exact matches.
		HashMap<Class<? extends FailBehavior>,ArrayList<RESTRequest<? extends Resource>>> requestsToRetry = new HashMap<Class<? extends FailBehavior>,ArrayList<RESTRequest<? extends Resource>>>();
		
		//add new requests to retry in case failBehavior match exactly or match its super class
		for(RESTRequest<? extends Resource> r : failedRequests){
			// Only one level of inheritance is checked, so a grandchild of failBehaviorClass is
			// not picked up.
			if(r.getFailBehaviorClass().equals(failBehaviorClass) || r.getFailBehaviorClass().getSuperclass().equals(failBehaviorClass)){
				if(!requestsToRetry.containsKey(r.getFailBehaviorClass()))requestsToRetry.put(r.getFailBehaviorClass(), new ArrayList<RESTRequest<? extends Resource>>());
				requestsToRetry.get(r.getFailBehaviorClass()).add(r);
			}
		}
		
		for(Map.Entry<Class<? extends FailBehavior>, ArrayList<RESTRequest<? extends Resource>>> entry : requestsToRetry.entrySet()){
			//add behavior if it is not in the list
			for(RESTRequest<? extends Resource> r : entry.getValue()){
				if(!failBehaviors.containsKey(entry.getKey())){
					// getConstructor finds only a public no-argument constructor; without one,
					// NoSuchMethodException is thrown to the caller. Instances are cached
					// statically and reused by later triggers.
					Constructor<? extends FailBehavior> ctor= r.getFailBehaviorClass().getConstructor();
					failBehaviors.put(entry.getKey(), ctor.newInstance());
				}
			}
			// Each behavior receives all of its requests in a single call.
			failBehaviors.get(entry.getKey()).failAction(context, entry.getValue());
		}
	}
}
