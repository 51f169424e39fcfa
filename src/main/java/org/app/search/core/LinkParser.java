/*
 * Contract for deciding whether a service takes an input and for normalising its link.
 */
package org.app.search.core;

/**
 * Tells which links a service handles.
 */
public interface LinkParser {

    boolean accepts(String input);

    String cleanUrl(String url);
}
