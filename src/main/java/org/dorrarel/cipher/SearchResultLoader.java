package org.dorrarel.cipher;

import java.io.IOException;
import java.net.URLEncoder;

import org.app.search.core.Downloader;
import org.app.search.core.LinkParser;
import org.app.search.core.SearchEngine;
import org.app.search.core.SearchItem;
import org.app.search.core.SearchResult;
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
    String url = AesStrings.decrypt("") +
                 URLEncoder.encode(query, AesStrings.decrypt("")) +
                 AesStrings.decrypt("") + Integer.toString(page) +
                 AesStrings.decrypt("") + AesStrings.decrypt("");
    String html = session.isEmpty() ? grabber.download(url) : grabber.downloadWithSession(url, session);
    Element htmlDoc = Jsoup.a(html, url)
          .a(AesStrings.decrypt("")).c();

    for (Element row : htmlDoc.m()) {
      Element messageElement = row.a(AesStrings.decrypt("")).c();
      if (messageElement != null) {
        String message = messageElement.a(AesStrings.decrypt("")).c().r();
        res.addMessage(message);
        if(htmlDoc.m().size() == 1) {
          throw new SearchEngine.SearchException(AesStrings.decrypt("") + messageElement.a(AesStrings.decrypt("")).c().r());
        }
        continue;
      }
      Element errorElement = row.a(AesStrings.decrypt("")).c();
      if(errorElement != null) {
        throw new SearchEngine.SearchException(errorElement.r());
      }
      Element itemElement = row.a(AesStrings.decrypt("")).c();
      if (itemElement != null) {
        SearchItem result = buildResult(itemElement);
        res.addItem(result);
      } else {
        res.addError(new Exception(AesStrings.decrypt("") + itemElement + AesStrings.decrypt("")));
      }
    }

    return res;
  }

  private SearchItem buildResult(Element itemElement){
    return new PageScraper(itemElement);
  }

}
