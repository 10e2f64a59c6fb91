/*
 * Reads an HTTP response body as text into one String for the generic HttpDownloader base, and
 * gives that base the data's length and a log tag.
 */
package com.akamai.amp.media.hls.httpdownloaders;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class StringHttpDownloader extends HttpDownloader<String> {
    @Override
    public String readInputStream(BufferedInputStream is) throws IOException {
        InputStreamReader isr = new InputStreamReader(is);
        BufferedReader br = new BufferedReader(isr);
        StringBuilder result = new StringBuilder();

        String line;
        // readLine strips each line terminator and a single "\n" is appended instead, so "a\r\nb"
        // becomes "a\nb\n", with a trailing newline even when the body has none.
        while ((line=br.readLine()) != null) {
            // mCancel is checked once per line, so a cancel ends the read with null rather than
            // partial text.
            if (mCancel) return null;
            result.append(line+"\n");
        }

        br.close();
        isr.close();
        is.close();

        return result.toString();
    }

    @Override
    int getLengthInBytes(String data) {
        return data.length();
    }

    @Override
    String getTag() {
        return StringHttpDownloader.class.getSimpleName();
    }
}
