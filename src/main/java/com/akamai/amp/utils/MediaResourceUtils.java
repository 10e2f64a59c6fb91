/*
 * Passes a new resource and the raw text to FeedParser.loadFeedFromString, then returns that
 * resource.
 */
package com.akamai.amp.utils;

import com.akamai.amp.media.elements.MediaResource;
import com.akamai.amp.parser.feed.FeedParser;

public class MediaResourceUtils {

    public static MediaResource createMediaResourceFromRawFeed(String rawFeed) {
        MediaResource mediaResource = new MediaResource();
        new FeedParser().loadFeedFromString(rawFeed, mediaResource);
        return mediaResource;
    }
}
