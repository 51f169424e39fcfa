/*
 * Base for loaders of one linked page. A service's createLoader builds it with its parser, input
 * link, downloader and time delta, all kept final for the subclass; getFileLinks then does the
 * fetching and parsing.
 */
package org.app.search.core;

import java.io.IOException;
import java.util.List;

/**
 * Loads the page behind one link and lists the files that it offers.
 */
public abstract class ContentLoader {
    protected final LinkParser parser;
    protected final String input;
    protected final Downloader downloader;
    protected final int timeDelta;

    public ContentLoader(LinkParser parser, String input, Downloader downloader, int timeDelta) {
        this.parser = parser;
        this.input = input;
        this.downloader = downloader;
        this.timeDelta = timeDelta;
    }

    /**
     * Returns the absolute links of the files on the page.
     */
    public abstract List<String> getFileLinks() throws IOException, ServiceException;
}
