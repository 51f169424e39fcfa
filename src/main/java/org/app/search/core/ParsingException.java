/*
 * ServiceException subtype for service text that can't be parsed; it carries only a message.
 */
package org.app.search.core;

/**
 * Text that a service could not parse.
 */
public class ParsingException extends ServiceException {

    public ParsingException(String message) {
        super(message);
    }
}
