/*
 * LinkParser that takes only http and https links and strips their fragment and surrounding
 * blanks.
 */
package org.dorrarel.cipher;

import org.app.search.core.LinkParser;

/**
 * Accepts the web links that the search service loads.
 */
public class SearchParser implements LinkParser {

    @Override
    public boolean accepts(String input) {
        // startsWith is case-sensitive, so an upper-case scheme is refused, and null is refused
        // too.
        return input != null && (input.startsWith("http://") || input.startsWith("https://"));
    }

    /**
     * Drops the blanks around the link and its fragment.
     */
    @Override
    public String cleanUrl(String url) {
        int fragment = url.indexOf('#');
        return (fragment == -1 ? url : url.substring(0, fragment)).trim();
    }
}
