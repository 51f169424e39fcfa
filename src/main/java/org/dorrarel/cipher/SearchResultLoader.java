/*
 * Downloads one page of search results as HTML and parses it with Jsoup. Each child row of the
 * selected container becomes a message, an item or an error in a SearchResult, or aborts the
 * search with an exception.
 */
package org.dorrarel.cipher;

import java.io.IOException;
import java.net.URLEncoder;

import org.app.search.core.Downloader;
import org.app.search.core.LinkParser;
import org.app.search.core.SearchEngine;
import org.app.search.core.SearchResult;
import org.dorrarel.extractor.core.ItemExtractor;
import org.app.search.core.ServiceException;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;

public class SearchResultLoader extends SearchEngine {
  
  private static final String TAG = SearchResultLoader.class.toString();

  public SearchResultLoader(LinkParser parser, int timeDelta) {
    super(parser, timeDelta);
  }

  @Override
  public SearchResult search(String query, int page, String session, Downloader grabber) throws IOException, ServiceException {
    SearchResult res = createResult();
    // The query is URL-encoded, using a charset name that also comes from decrypt, and the page
    // number is inserted between the decrypted pieces.
    String url = AesStrings.decrypt("") +
                 URLEncoder.encode(query, AesStrings.decrypt("")) +
                 AesStrings.decrypt("") + Integer.toString(page) +
                 AesStrings.decrypt("") + AesStrings.decrypt("");
    // An empty session downloads plainly, and any other session is passed to the downloader; a
    // null session throws here.
    String html = session.isEmpty() ? grabber.download(url) : grabber.downloadWithSession(url, session);
    Element htmlDoc = Jsoup.parse(html, url)
          .select(AesStrings.decrypt("")).first();

    // If the selector matches nothing, htmlDoc is null and this loop throws NullPointerException.
    for (Element row : htmlDoc.children()) {
      Element messageElement = row.select(AesStrings.decrypt("")).first();
      if (messageElement != null) {
        String message = messageElement.select(AesStrings.decrypt("")).first().text();
        res.addMessage(message);
        // A message row that is the container's only child becomes a SearchException. When other
        // rows exist, the message is kept and scanning goes on.
        if(htmlDoc.children().size() == 1) {
          throw new SearchEngine.SearchException(AesStrings.decrypt("") + messageElement.select(AesStrings.decrypt("")).first().text());
        }
        continue;
      }
      Element errorElement = row.select(AesStrings.decrypt("")).first();
      // An error row aborts the whole search, and items collected so far are not returned.
      if(errorElement != null) {
        throw new SearchEngine.SearchException(errorElement.text());
      }
      Element itemElement = row.select(AesStrings.decrypt("")).first();
      if (itemElement != null) {
        res.addItem(buildResult(itemElement));
      } else {
        // Rows that match none of the selectors are recorded as errors instead of being thrown.
        res.addError(new Exception(AesStrings.decrypt("") + row + AesStrings.decrypt("")));
      }
    }

    return res;
  }

  private ItemExtractor buildResult(Element itemElement){
    return new PageScraper(itemElement);
  }

}
