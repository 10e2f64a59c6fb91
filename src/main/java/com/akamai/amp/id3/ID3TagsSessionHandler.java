/*
 * Passes timed ID3 metadata from a player view to registered listeners. setVideoPlayerView
 * installs the metadataOutput callback on the view. Each callback builds an ID3TagData from three
 * things: the value of the first TXXX frame, the view's current stream position and the raw
 * Metadata. It then hands that data to every listener in registration order. Listeners live in a
 * copy-on-write list, so they can be added or removed while a notification is running.
 */
package com.akamai.amp.id3;

import android.util.Log;

import com.akamai.amp.exoplayer2.metadata.Metadata;
import com.akamai.amp.exoplayer2.metadata.MetadataOutput;
import com.akamai.amp.exoplayer2.metadata.id3.Id3Frame;
import com.akamai.amp.media.VideoPlayerViewExo;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ID3TagsSessionHandler {

    private static final String LOG_TAG = ID3TagsSessionHandler.class.getSimpleName();
    public static final String VERSION = "9.10.1";

    private final List<ID3TagEventListener> mListeners = new CopyOnWriteArrayList<>();

    private VideoPlayerViewExo mVideoPlayerView;

    public void addEventListener(ID3TagEventListener listener) {
        if (listener == null) return;
        mListeners.add(listener);
    }

    public void removeEventListener(ID3TagEventListener listener) {
        mListeners.remove(listener);
    }

    public void removeAllEventListeners() {
        mListeners.clear();
    }

    /**
     * The view must be non-null: it is used at once here, and convert reads it again on every
     * metadata callback.
     */
    public void setVideoPlayerView(VideoPlayerViewExo videoPlayerView) {
        mVideoPlayerView = videoPlayerView;
        mVideoPlayerView.setID3MetadataListener(getMetadataOutput());
    }

    private final MetadataOutput metadataOutput = metadata -> {
        ID3TagData id3TagData = convert(metadata);
        notifyListeners(id3TagData);
    };

    private MetadataOutput getMetadataOutput() {
        return metadataOutput;
    }

    private ID3TagData convert(Metadata metadata) {
        return new ID3TagData(getTxxxText(metadata), mVideoPlayerView.getCurrentStreamPositionMS(),
                metadata);
    }

    /**
     * Returns the value of the first entry that is an Id3Frame with id TXXX, skipping null entries
     * and logging each one. For example, entries [null, a non-TXXX frame, TXXX "a", TXXX "b"] give
     * "a". Null metadata or no match gives an empty string.
     */
    private String getTxxxText(Metadata metadata) {
        if (metadata == null) {
            return "";
        }

        for (int i = 0; i < metadata.length(); i++) {
            Metadata.Entry entry = metadata.get(i);
            if (entry == null) {
                Log.e(LOG_TAG, "NULL Metadata.Entry found");
                continue;
            }

            if (!(entry instanceof Id3Frame) || !"TXXX".equals(((Id3Frame) entry).id)) {
                continue;
            }

            return ((Id3Frame) entry).getValue();
        }
        return "";
    }

    private void notifyListeners(ID3TagData id3TagData) {
        for (ID3TagEventListener listener : mListeners) {
            if (listener == null) continue;
            listener.onFoundID3TagData(id3TagData);
        }
    }
}
