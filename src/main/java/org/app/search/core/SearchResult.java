/*
 * Collects one page's outcome: items built from extractors, plus messages and errors, each kept in
 * insertion order.
 */
package org.app.search.core;

import java.util.ArrayList;
import java.util.List;

import org.dorrarel.extractor.core.ExtractionException;
import org.dorrarel.extractor.core.Item;
import org.dorrarel.extractor.core.ItemExtractor;

/**
 * The items, messages and errors of one page of a search.
 */
public class SearchResult {
    private final List<Item> items = new ArrayList<>();
    private final List<String> messages = new ArrayList<>();
    private final List<Exception> errors = new ArrayList<>();

    public void addMessage(String message) {
        messages.add(message);
    }

    /**
     * Adds the extractor's item; an item that can't be extracted is kept as an error.
     */
    public void addItem(ItemExtractor extractor) {
        // Title, link and duration are read in that order into one Item. If any getter throws,
        // nothing is added and the exception goes to errors instead, so one bad entry does not end
        // the page.
        try {
            items.add(new Item(extractor.getTitle(), extractor.getLink(), extractor.getDuration()));
        } catch (ExtractionException e) {
            addError(e);
        }
    }

    public void addError(Exception error) {
        errors.add(error);
    }

    /**
     * Returns the live list, not a copy, so callers' changes affect this result.
     */
    public List<Item> getItems() {
        return items;
    }

    public List<Exception> getErrors() {
        return errors;
    }
}
