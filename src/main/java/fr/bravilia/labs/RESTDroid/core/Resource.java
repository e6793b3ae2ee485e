package fr.bravilia.labs.RESTDroid.core;

/**
 * A resource sent or received by a {@link RESTRequest}
 */
public interface Resource {
}
