/*
 * Fetch contract that the search services call; download takes no session, while
 * downloadWithSession can pass one.
 */
package org.app.search.core;

import java.io.IOException;

/**
 * Fetches pages for the search services.
 */
public interface Downloader {

    String download(String url) throws IOException;

    /**
     * Fetches the page for the given session (the user's country).
     */
    String downloadWithSession(String url, String session) throws IOException;
}
