/*
 * Decodes one 520-byte record from the native extractor's output. The first 512 bytes are text,
 * with trailing zero bytes trimmed and the rest decoded as UTF-8. The next 8 bytes are a
 * little-endian start time. ReadBytes copies a bounds-checked byte range and NormalizeBytes turns
 * the text bytes into a string. Deserialize throws IllegalArgumentException when either range
 * cannot be read.
 */
package com.akamai.amp.id3tags;

import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Helper class to deserialize ID3 tag data.
 */
@Deprecated
public class Serialization {
    private static final String TAG = "ID3TagExtractor";

    public static ID3TagData Deserialize(byte[] parsedData, int nPos, String url) {

        String text = null;
        byte[] RawBytes = null;

        if ((RawBytes = ReadBytes(parsedData, nPos, nPos + 512)) != null) {
            text = NormalizeBytes(RawBytes);
            // Text that is empty after trimming, including an all-zero field, becomes null.
            text = (text.length() == 0) ? null : text;
            if (text != null) Log.i(TAG, "Deserialization result: " + text);
        } else {
            throw new IllegalArgumentException("Cannot deserialize text value");
        }

        long start = 0;
        if ((RawBytes = ReadBytes(parsedData, nPos + 512, nPos + 512 + 8)) != null) {
            start = ByteBuffer.wrap(RawBytes).order(ByteOrder.LITTLE_ENDIAN).getLong();
            Log.i(TAG, "Deserialization time: " + start);
        } else {
            throw new IllegalArgumentException("Cannot deserialize time value");
        }

        // The whole parsed array, not just this record, is passed along as the raw data.
        return new ID3TagData(text, start, url, parsedData);
    }

    public static byte[] ReadBytes(byte[] source, int start, int end) {
        if (source == null) return null;

        // Copies source[start, end). A negative bound, a start past end or an end past the array
        // gives null.
        if ((start >= 0) && (end >= 0) && (start <= end) && (end <= source.length)) {
            byte[] snapshot = new byte[end - start];
            for (int idx = start, idx2 = 0; idx < end; idx++, idx2++) {
                snapshot[idx2] = source[idx];
            }

            return snapshot;
        }
        return null;
    }

    public static String NormalizeBytes(byte[] data) {
        int last = 0;
        // Scans back from the end past zero bytes, so last stops at the last non-zero index, or at
        // -1 when every byte is zero.
        for (last = data.length-1;last>=0;last--) {
            if (data[last] == (byte)0)
                continue;
            else {
                break;
            }
        }
        if ( last < 0 ) {
            return "";
        }
        String str = "";
        try {
            str = new String(data, 0, last+1, "UTF-8");
        } catch (UnsupportedEncodingException e) {
        }
        return str;
    }
}
