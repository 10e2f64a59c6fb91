// Stand-in for ExoPlayer's Id3Decoder: finds ID3v2.3/2.4 tags in a buffer and reads their text and PRIV frames.
package com.akamai.amp.exoplayer2.metadata.id3;

import com.akamai.amp.exoplayer2.metadata.Metadata;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Unlike ExoPlayer's Id3Decoder, an instance that decodes one tag per metadata buffer, including
 * ID3v2.2 and frames such as APIC, COMM and URL links, this stub statically scans a byte range,
 * accepts only versions 3 and 4, keeps only PRIV and T frames, and ignores header flags, so
 * extended headers and unsynchronization are not undone.
 */
public final class Id3Decoder {
    private static final Charset[] CHARSETS = {StandardCharsets.ISO_8859_1, StandardCharsets.UTF_16,
            StandardCharsets.UTF_16BE, StandardCharsets.UTF_8};

    private Id3Decoder() {
    }

    /** Decodes every ID3 tag in {@code data[from, to)}, one Metadata per tag that holds frames. */
    public static List<Metadata> decodeAll(byte[] data, int from, int to) {
        List<Metadata> tags = new ArrayList<>();
        for (int i = from; i + 10 <= to; i++) {
            int size = tagSize(data, i);
            if (size < 0 || i + 10 + size > to) continue;
            List<Id3Frame> frames = decodeFrames(data, i + 10, i + 10 + size, data[i + 3]);
            if (!frames.isEmpty()) tags.add(new Metadata(frames));
            i += 9 + size;
        }
        return tags;
    }

    /** The size after the header of the tag starting at {@code i}, or -1 when no tag starts there. */
    private static int tagSize(byte[] d, int i) {
        if (d[i] != 'I' || d[i + 1] != 'D' || d[i + 2] != '3' || (d[i + 3] != 3 && d[i + 3] != 4)) return -1;
        if ((d[i + 6] | d[i + 7] | d[i + 8] | d[i + 9]) < 0) return -1;
        return d[i + 6] << 21 | d[i + 7] << 14 | d[i + 8] << 7 | d[i + 9];
    }

    private static List<Id3Frame> decodeFrames(byte[] d, int pos, int end, int version) {
        List<Id3Frame> frames = new ArrayList<>();
        while (pos + 10 <= end && d[pos] != 0) {
            String id = new String(d, pos, 4, StandardCharsets.ISO_8859_1);
            int b0 = d[pos + 4] & 0xFF, b1 = d[pos + 5] & 0xFF, b2 = d[pos + 6] & 0xFF, b3 = d[pos + 7] & 0xFF;
            int size = version == 4 ? b0 << 21 | b1 << 14 | b2 << 7 | b3 : b0 << 24 | b1 << 16 | b2 << 8 | b3;
            int body = pos + 10;
            if (size <= 0 || body + size > end) break;
            if (id.equals("PRIV")) {
                int zero = indexOfZero(d, body, body + size, 1);
                frames.add(new PrivFrame(new String(d, body, zero - body, StandardCharsets.ISO_8859_1),
                        Arrays.copyOfRange(d, Math.min(zero + 1, body + size), body + size)));
            } else if (id.charAt(0) == 'T' && d[body] >= 0 && d[body] <= 3) {
                Charset charset = CHARSETS[d[body]];
                int unit = d[body] == 1 || d[body] == 2 ? 2 : 1;
                int text = body + 1;
                String description = null;
                if (id.equals("TXXX")) {
                    int zero = indexOfZero(d, text, body + size, unit);
                    description = new String(d, text, zero - text, charset);
                    text = Math.min(zero + unit, body + size);
                }
                int textEnd = indexOfZero(d, text, body + size, unit);
                frames.add(new TextInformationFrame(id, description, new String(d, text, textEnd - text, charset)));
            }
            pos = body + size;
        }
        return frames;
    }

    private static int indexOfZero(byte[] d, int from, int to, int unit) {
        for (int i = from; i + unit <= to; i += unit) {
            if (d[i] == 0 && d[i + unit - 1] == 0) return i;
        }
        return to;
    }
}
