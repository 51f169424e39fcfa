/*
 * Regex helper that pulls one captured value out of page text.
 */
package org.dorrarel.extractor.core;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TextUtils {

    /**
     * Returns the first group of the first match of regex in input.
     */
    public static String extract(String regex, String input) throws ExtractionException {
        // The pattern is compiled on every call, and find searches anywhere in the input:
        // extract("id=(\d+)", "x?id=42") returns "42". The regex needs a capturing group.
        Matcher matcher = Pattern.compile(regex).matcher(input);
        if (!matcher.find()) {
            throw new ExtractionException("No match for " + regex + " in " + input, null);
        }
        return matcher.group(1);
    }
}
