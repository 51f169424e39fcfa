/*
 * Checked failure to read one of an item's fields, with an optional cause; TextUtils passes null.
 */
package org.dorrarel.extractor.core;

/**
 * A field of an item that could not be read from its page.
 */
public class ExtractionException extends Exception {

    public ExtractionException(String message, Throwable cause) {
        super(message, cause);
    }
}
