/*
 * ContentLoader that fetches its input page with the downloader, without a session, and returns
 * the audio file links on it.
 */
package org.dorrarel.cipher;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.app.search.core.ContentLoader;
import org.app.search.core.Downloader;
import org.app.search.core.LinkParser;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;

/**
 * Loads an item's page and lists the links of its audio files.
 */
public class WebSearch extends ContentLoader {

    public WebSearch(LinkParser parser, String input, Downloader downloader, int timeDelta) {
        super(parser, input, downloader, timeDelta);
    }

    @Override
    public List<String> getFileLinks() throws IOException {
        List<String> links = new ArrayList<>();
        for (Element audio : Jsoup.parse(downloader.download(input), input).select("audio[src], audio source[src]")) {
            links.add(audio.absUrl("src"));
        }
        return links;
    }
}
