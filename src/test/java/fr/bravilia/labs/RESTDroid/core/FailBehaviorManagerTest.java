/*
 * Checks FailBehaviorManager.trigger against requests queued through WebService.addFailedRequest.
 * Triggering a FailBehavior class hands each behavior class its own failed requests, covering the
 * class and its direct subclass but not an unrelated one. A second trigger reuses the same
 * behavior instance.
 */
package fr.bravilia.labs.RESTDroid.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import org.junit.Test;

public class FailBehaviorManagerTest {

	/**
	 * Filled by failAction, keyed by the behavior's runtime class, so the test can see which
	 * instance ran and which requests it was given.
	 */
	static HashMap<Class<?>, FailBehavior> behaviors = new HashMap<Class<?>, FailBehavior>();
	static HashMap<Class<?>, ArrayList<RESTRequest<? extends Resource>>> handed = new HashMap<Class<?>, ArrayList<RESTRequest<? extends Resource>>>();

	public static class FooFailBehavior extends FailBehavior {
		@Override
		public void failAction(WebService ws, ArrayList<RESTRequest<? extends Resource>> failedRequests) {
			behaviors.put(getClass(), this);
			handed.put(getClass(), failedRequests);
		}
	}

	/**
	 * Inherits failAction, so it records under its own class through getClass().
	 */
	public static class BarFailBehavior extends FooFailBehavior {
	}

	public static class OtherRootFailBehavior extends FailBehavior {
		@Override
		public void failAction(WebService ws, ArrayList<RESTRequest<? extends Resource>> failedRequests) {
			handed.put(getClass(), failedRequests);
		}
	}

	@Test
	public void triggerGroupsClassAndDirectSubclassAndReusesBehaviors() throws Exception {
		RESTRequest<Resource> foo = new RESTRequest<Resource>(FooFailBehavior.class);
		RESTRequest<Resource> bar = new RESTRequest<Resource>(BarFailBehavior.class);
		RESTRequest<Resource> other = new RESTRequest<Resource>(OtherRootFailBehavior.class);
		WebService.addFailedRequest(foo);
		WebService.addFailedRequest(bar);
		WebService.addFailedRequest(other);

		FailBehaviorManager.trigger(new WebService(), FooFailBehavior.class);
		assertEquals(Arrays.asList(foo), handed.get(FooFailBehavior.class));
		assertEquals(Arrays.asList(bar), handed.get(BarFailBehavior.class));
		assertFalse(handed.containsKey(OtherRootFailBehavior.class));

		FailBehavior first = behaviors.get(FooFailBehavior.class);
		FailBehaviorManager.trigger(new WebService(), FooFailBehavior.class);
		// The same instance both times, so behaviors are kept between triggers rather than made
		// anew.
		assertSame(first, behaviors.get(FooFailBehavior.class));
	}
}
