/*
 * Factory for one service's parts. Subclasses create the loader for an input link, the paged
 * search task and the link parser, all sharing the time delta set at construction.
 */
package org.app.search.core;

import java.io.IOException;

/**
 * One search service: its parser, its paged search and its link loader.
 */
public abstract class SearchService {
    private final int timeDelta;

    public SearchService(int timeDelta) {
        this.timeDelta = timeDelta;
    }

    public int getTimeDelta() {
        return timeDelta;
    }

    public abstract ContentLoader createLoader(String input, Downloader downloader) throws ServiceException, IOException;

    public abstract SearchEngine createTask(Downloader downloader);

    public abstract LinkParser createParser();
}
