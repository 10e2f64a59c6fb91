/*
 * Decodes Base64 text through java.util.Base64, using either the standard or the URL-safe
 * alphabet.
 */
package com.akamai.amp.utils;

import java.io.IOException;

public class Base64 {

    // Option flag: the URL- and filename-safe alphabet ('-' and '_' in place of '+' and '/')
    private static final int URL_SAFE = 16;

    public static byte[] decode(String source, int options) throws IOException {
        // Whitespace is stripped first because the java.util decoders reject it, so line-wrapped
        // input still decodes.
        String text = source.replaceAll("\\s", "");
        try {
            if ((options & URL_SAFE) != 0) {
                return java.util.Base64.getUrlDecoder().decode(text);
            }
            return java.util.Base64.getDecoder().decode(text);
        } catch (IllegalArgumentException e) {
            // Invalid input is reported as an IOException that wraps the original cause.
            throw new IOException("Bad Base64 input: " + e.getMessage(), e);
        }
    }
}
