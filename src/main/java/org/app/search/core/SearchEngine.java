/*
 * Base for a service's paged search. Subclasses implement search for a query, page and session,
 * using the downloader passed with each call, and can start from createResult.
 */
package org.app.search.core;

import java.io.IOException;

/**
 * Runs a paged search of a service.
 */
public abstract class SearchEngine {
    protected final LinkParser parser;
    protected final int timeDelta;

    public SearchEngine(LinkParser parser, int timeDelta) {
        this.parser = parser;
        this.timeDelta = timeDelta;
    }

    /**
     * Subclasses can override this to return their own SearchResult type.
     */
    protected SearchResult createResult() {
        return new SearchResult();
    }

    public abstract SearchResult search(String query, int page, String session, Downloader downloader) throws IOException, ServiceException;

    /**
     * The service answered the search with an error or only a message.
     */
    public static class SearchException extends ServiceException {

        public SearchException(String message) {
            super(message);
        }
    }
}
