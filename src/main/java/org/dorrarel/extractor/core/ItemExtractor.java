/*
 * Per-item reader used by SearchResult.addItem, which calls getTitle, getLink and getDuration.
 * Every getter except getStatus can throw ExtractionException.
 */
package org.dorrarel.extractor.core;

/**
 * Reads the fields of one item from its part of a result page.
 */
public interface ItemExtractor {

    String getTitle() throws ExtractionException;

    String getSummary() throws ExtractionException;

    /**
     * The duration in seconds, or -1 where the item has none.
     */
    int getDuration() throws ExtractionException;

    String getAuthor() throws ExtractionException;

    String getPublisher() throws ExtractionException;

    long getCount() throws ExtractionException;

    String getLink() throws ExtractionException;

    Item.State getStatus();
}
