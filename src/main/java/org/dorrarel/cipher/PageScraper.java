/*
 * Reads an item's fields from a jsoup Element for the ItemExtractor interface. Each field is found
 * by chained select(...).first() calls whose selectors and attribute names come from
 * AesStrings.decrypt or StringCipher.decrypt. Failures in the title, summary, author, publisher
 * and link lookups are wrapped in an ExtractionException. isAbsent drives getStatus, and it also
 * lets getDuration and getCount return -1 instead of throwing when it reports the item absent.
 */
package org.dorrarel.cipher;

import org.jsoup.nodes.Element;
import org.dorrarel.extractor.core.ExtractionException;
import org.dorrarel.extractor.core.Item;
import org.dorrarel.extractor.core.ItemExtractor;
import org.dorrarel.extractor.core.TextUtils;

public class PageScraper implements ItemExtractor {
    private final Element document;

    public PageScraper(Element document) {
        this.document = document;
    }

    @Override
    public String getTitle() throws ExtractionException {
        try {
            return this.document.select(AesStrings.decrypt("")).first().select(AesStrings.decrypt("")).first().select(AesStrings.decrypt("")).first().attr(AesStrings.decrypt(""));
        } catch (Exception e) {
            throw new ExtractionException(AesStrings.decrypt(""), e);
        }
    }

    @Override
    public String getSummary() throws ExtractionException {
        try {
            return this.document.select(AesStrings.decrypt("")).first().select(AesStrings.decrypt("")).first().select(AesStrings.decrypt("")).first().text();
        } catch (Exception e) {
            throw new ExtractionException(AesStrings.decrypt(""), e);
        }
    }

    @Override
    public int getDuration() throws ExtractionException {
        try {
            // Any exception here, including a NullPointerException when first() finds no match,
            // goes to the absence check below.
            return DurationParser.parseTime(this.document.select(AesStrings.decrypt("")).first().text());
        } catch (Exception e) {
            if (this.isAbsent(this.document)) {
                return -1;
            } else {
                // The message appends getSummary(), which itself throws an ExtractionException if
                // the summary lookup fails.
                throw new ExtractionException(AesStrings.decrypt("") + this.getSummary(), e);
            }
        }
    }

    @Override
    public String getAuthor() throws ExtractionException {
        try {
            return this.document.select(StringCipher.decrypt("")).first().select(StringCipher.decrypt("")).first().text();
        } catch (Exception e) {
            throw new ExtractionException(StringCipher.decrypt(""), e);
        }
    }

    @Override
    public String getPublisher() throws ExtractionException {
        try {
            return this.document.select(StringCipher.decrypt("")).first().select(StringCipher.decrypt("")).first().text();
        } catch (Exception e) {
            throw new ExtractionException(StringCipher.decrypt(""), e);
        }
    }

    @Override
    public long getCount() throws ExtractionException {
        String text;
        try {
            // get(1) takes the second match. Only an IndexOutOfBoundsException, raised when fewer
            // than two elements match, is handled here.
            text = this.document.select(AesStrings.decrypt("")).first().select(AesStrings.decrypt("")).get(1).text();
        } catch (IndexOutOfBoundsException e) {
            if (this.isAbsent(this.document)) {
                return -1L;
            } else {
                throw new ExtractionException(AesStrings.decrypt("") + this.getSummary(), e);
            }
        }

        // The text goes through TextUtils.extract with a decrypted first argument. Three decrypted
        // substrings are then removed before parsing as a long.
        String digits = TextUtils.extract(AesStrings.decrypt(""), text).replace(AesStrings.decrypt(""), "").replace(AesStrings.decrypt(""), "").replace(AesStrings.decrypt(""), "");

        try {
            return Long.parseLong(digits);
        } catch (NumberFormatException e) {
            // An empty source text is reported as an error, while non-empty text that fails to
            // parse gives a count of 0.
            if (text.isEmpty()) {
                throw new ExtractionException(AesStrings.decrypt("") + text, e);
            } else {
                return 0L;
            }
        }
    }

    @Override
    public String getLink() throws ExtractionException {
        try {
            Element element = this.document.select(AesStrings.decrypt("")).first().select(AesStrings.decrypt("")).first();
            String url = element.attr(AesStrings.decrypt(""));
            // If the first attribute's value contains the decrypted marker, the second attribute
            // is read from the same element instead.
            return url.contains(AesStrings.decrypt("")) ? element.attr(AesStrings.decrypt("")) : url;
        } catch (Exception e) {
            throw new ExtractionException(AesStrings.decrypt(""), e);
        }
    }

    @Override
    public Item.State getStatus() {
        return this.isAbsent(this.document) ? Item.State.ABSENT : Item.State.PRESENT;
    }

    /**
     * Returns false only when the first selector finds nothing and the second finds an element. A
     * match on the first selector, or no match on either, counts as absent.
     */
    private boolean isAbsent(Element document) {
        Element element = document.select(StringCipher.decrypt("")).first();
        return element == null && document.select(StringCipher.decrypt("")).first() == null || element != null;
    }
}
