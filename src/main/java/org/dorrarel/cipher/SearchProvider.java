/*
 * Service factory that plugs SearchParser into the search framework. createLoader checks the input
 * with a fresh parser before it builds a WebSearch, and createTask builds a SearchResultLoader.
 * Both pass on the time delta given to the constructor.
 */
package org.dorrarel.cipher;

import java.io.IOException;

import org.app.search.core.ContentLoader;
import org.app.search.core.Downloader;
import org.app.search.core.LinkParser;
import org.app.search.core.SearchEngine;
import org.app.search.core.SearchService;
import org.app.search.core.ServiceException;

public class SearchProvider extends SearchService {
  
  public SearchProvider(int timeDelta) {
    super(timeDelta);
  }

  @Override
  public ContentLoader createLoader(String input, Downloader grabber) throws ServiceException, IOException {
    LinkParser parser = new SearchParser();
    // Input the parser rejects throws IllegalArgumentException before any loader is built.
    if (!parser.accepts(input)) {
      throw new IllegalArgumentException(AesStrings.decrypt(""));
    }
    return new WebSearch(parser, input, grabber, getTimeDelta());
  }

  @Override
  public SearchEngine createTask(Downloader grabber) {
    return new SearchResultLoader(createParser(), getTimeDelta());
  }
  
  @Override
  public LinkParser createParser() {
    return new SearchParser();
  }
  
}
