/*
 * Converts a MediaResource into an intent and then into a MediaItem; the intent's data URI carries
 * the URL between the two steps.
 */
package com.akamai.amp.utils;

import android.content.Intent;
import android.net.Uri;

import com.akamai.amp.exoplayer2.MediaItem;
import com.akamai.amp.media.elements.MediaResource;

/**
 * Describes a MediaResource as the VIEW intent the player reads: its URL as data, and its extension.
 */
public class IntentUtil {

    public static final String ACTION_VIEW = "com.akamai.amp.exoplayer.demo.action.VIEW";
    public static final String EXTENSION_EXTRA = "extension";

    public static Intent getIntentFromMediaSource(MediaResource mediaResource) {
        Intent intent = new Intent(ACTION_VIEW);
        // A null resource still gives an intent with the action set and no data.
        if (mediaResource == null) {
            return intent;
        }
        if (mediaResource.getResourceUrl() != null) {
            intent.setData(Uri.parse(mediaResource.getResourceUrl()));
        }
        if (mediaResource.getExtension() != null) {
            intent.putExtra(EXTENSION_EXTRA, mediaResource.getExtension());
        }
        return intent;
    }

    public static MediaItem createMediaItemFromIntent(MediaResource mediaResource, Intent intent) {
        // The URI comes from the intent, so it is null when the resource had no URL; the extension
        // extra is not read here.
        return new MediaItem.Builder()
                .setUri(intent.getData())
                .setMimeType(mediaResource == null ? null : mediaResource.getMimeType())
                .build();
    }
}
