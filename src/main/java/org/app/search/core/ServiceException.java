/*
 * Checked base of the search layer's failures; ParsingException and SearchException extend it.
 */
package org.app.search.core;

/**
 * A search or lookup that the service could not complete.
 */
public class ServiceException extends Exception {

    public ServiceException(String message) {
        super(message);
    }
}
