/*
 * Tests the search layer against fixed pages: SearchResult keeps good items and collects extractor
 * failures, WebSearch turns audio tags into absolute links, SearchProvider refuses links the
 * parser rejects, DurationParser limits parts, and HttpDownloader is checked against a local
 * HttpServer. Every parsing test gets its markup through page(), so results depend only on the
 * given HTML.
 */
package org.dorrarel.cipher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.mp3.music.download.free.mix.HttpDownloader;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.atomic.AtomicReference;

import org.app.search.core.Downloader;
import org.app.search.core.ParsingException;
import org.app.search.core.SearchResult;
import org.dorrarel.extractor.core.ExtractionException;
import org.dorrarel.extractor.core.Item;
import org.dorrarel.extractor.core.ItemExtractor;
import org.jsoup.Jsoup;
import org.junit.Test;

public class SearchRulesTest {

    /**
     * Ignores the URL and session and always returns html.
     */
    private static Downloader page(final String html) {
        return new Downloader() {
            @Override
            public String download(String url) {
                return html;
            }

            @Override
            public String downloadWithSession(String url, String session) {
                return html;
            }
        };
    }

    @Test
    public void searchResultKeepsExtractorErrorsAndListsTheGoodItems() {
        // Getters are overridden, so the null element is never read.
        ItemExtractor good = new PageScraper(null) {
            @Override
            public String getTitle() {
                return "Song";
            }

            @Override
            public String getLink() {
                return "https://music.test/song";
            }

            @Override
            public int getDuration() {
                return 125;
            }
        };
        SearchResult result = new SearchResult();
        // the scraper's hidden selectors are blank here, so it can't read its title
        result.addItem(new PageScraper(Jsoup.parse("<div>row</div>").body()));
        result.addItem(good);

        // The failing scraper must leave no partial item, only one ExtractionException in
        // getErrors.
        assertEquals(1, result.getItems().size());
        Item item = result.getItems().get(0);
        assertEquals("Song", item.title);
        assertEquals("https://music.test/song", item.link);
        assertEquals(125, item.duration);
        assertEquals(1, result.getErrors().size());
        assertTrue(result.getErrors().get(0) instanceof ExtractionException);
    }

    @Test
    public void webSearchListsTheAbsoluteAudioLinksOfThePage() throws Exception {
        String html = "<audio src='a.mp3'></audio><audio><source src='/b.ogg'></audio><a href='c.mp3'>c</a>";
        WebSearch search = new WebSearch(new SearchParser(), "https://music.test/t/1", page(html), 0);
        assertEquals(Arrays.asList("https://music.test/t/a.mp3", "https://music.test/b.ogg"), search.getFileLinks());

        WebSearch none = new WebSearch(new SearchParser(), "https://music.test/t/2", page("<p>no audio</p>"), 0);
        // No audio gives an empty list, not null.
        assertEquals(Collections.emptyList(), none.getFileLinks());
    }

    @Test
    public void createLoaderRefusesALinkThatTheParserDoesNotAccept() throws Exception {
        SearchProvider provider = new SearchProvider(0);
        // The ftp scheme must fail with IllegalArgumentException, while https yields a WebSearch.
        assertThrows(IllegalArgumentException.class, () -> provider.createLoader("ftp://music.test/1", page("")));
        assertTrue(provider.createLoader("https://music.test/1", page("")) instanceof WebSearch);
    }

    @Test
    public void durationOfMoreThanFourPartsIsRefused() {
        // Five colon-separated parts, one more than the four allowed.
        assertThrows(ParsingException.class, () -> DurationParser.parseTime("1:02:03:04:05"));
    }

    @Test
    public void httpDownloaderReturnsTheBodyAndSendsTheSession() throws IOException {
        AtomicReference<String> language = new AtomicReference<>();
        // Port 0 lets the system pick a free port, read back through getAddress.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            language.set(exchange.getRequestHeaders().getFirst("Accept-Language"));
            // The length is in bytes: é takes two bytes in UTF-8, so the assertion also checks
            // that the body is decoded as UTF-8.
            byte[] body = "<p>résultat</p>".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        try {
            String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/search";
            // The session value must arrive as the Accept-Language header.
            assertEquals("<p>résultat</p>", new HttpDownloader().downloadWithSession(url, "DE"));
            assertEquals("DE", language.get());
            // A plain download must send no Accept-Language, so getFirst overwrites the stored DE
            // with null.
            new HttpDownloader().download(url);
            assertEquals(null, language.get());
        } finally {
            // A delay of 0 frees the port at once, even after a failed assertion.
            server.stop(0);
        }
    }
}
