/*
 * Splits a string at every colon and returns the trimmed parts.
 */
package com.selvolix.VJcms.tool;

import java.util.StringTokenizer;

public class StringTokenTool {

    /**
     * Splits "host:port" into {host, port}.
     */
    public String[] StringTool(String s) {
        StringTokenizer tokenizer = new StringTokenizer(s, ":");
        // StringTokenizer skips empty tokens, so "a::b" gives {a, b}. An input without a colon
        // gives one element, and an empty string gives an empty array.
        String[] parts = new String[tokenizer.countTokens()];
        for (int i = 0; i < parts.length; i++) {
            parts[i] = tokenizer.nextToken().trim();
        }
        return parts;
    }
}
