package com.akamai.amp.id3tags;

import com.akamai.amp.exoplayer2.metadata.Metadata;
import com.akamai.amp.exoplayer2.metadata.id3.Id3Decoder;
import com.akamai.amp.exoplayer2.metadata.id3.PrivFrame;
import com.akamai.amp.exoplayer2.metadata.id3.TextInformationFrame;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * Extracts the ID3 tags of a segment's bytes: one record per text frame, 512 bytes of
 * NUL-padded UTF-8 text and the tag's time in ms (from its HLS timestamp PRIV frame, else 0) as 8 bytes little-endian,
 * the layout Serialization reads.
 */
@Deprecated
public class NativeID3TagExtractor {

    private static final String TIMESTAMP_OWNER = "com.apple.streaming.transportStreamTimestamp";
    private static final int TEXT_SIZE = 512;

    public byte[] parse(ByteBuffer buffer) {
        // The duplicate is cleared, so the whole backing buffer is read from 0 to capacity. The
        // caller's position and limit are ignored and left unchanged.
        ByteBuffer all = buffer.duplicate();
        all.clear();
        byte[] data = new byte[all.remaining()];
        all.get(data);

        ByteArrayOutputStream records = new ByteArrayOutputStream();
        for (Metadata tag : Id3Decoder.decodeAll(data, 0, data.length)) {
            // Stays 0 when the tag has no timestamp frame of the expected 8-byte size. If there
            // are several, the last one wins.
            long timeMs = 0;
            for (int i = 0; i < tag.length(); i++) {
                if (tag.get(i) instanceof PrivFrame && TIMESTAMP_OWNER.equals(((PrivFrame) tag.get(i)).owner)) {
                    byte[] pts = ((PrivFrame) tag.get(i)).privateData;
                    // Keeps the low 33 bits of the MPEG 90 kHz timestamp and converts them to ms.
                    // For example, 900000 ticks become 10000 ms.
                    if (pts.length == 8) timeMs = (ByteBuffer.wrap(pts).getLong() & 0x1FFFFFFFFL) / 90;
                }
            }
            // Each text frame gets its own 520-byte record, and all records of one tag share the
            // same time.
            for (int i = 0; i < tag.length(); i++) {
                if (!(tag.get(i) instanceof TextInformationFrame)) continue;
                byte[] text = ((TextInformationFrame) tag.get(i)).value.getBytes(StandardCharsets.UTF_8);
                // Text is NUL-padded, or cut at byte 512 when it is longer.
                records.write(Arrays.copyOf(text, TEXT_SIZE), 0, TEXT_SIZE);
                records.write(ByteBuffer.allocate(8).order(ByteOrder.LITTLE_ENDIAN).putLong(timeMs).array(), 0, 8);
            }
        }
        // Returns an empty array when no tag has a text frame.
        return records.toByteArray();
    }
}
