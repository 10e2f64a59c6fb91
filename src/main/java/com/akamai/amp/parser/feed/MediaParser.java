/*
 * Returns a new, empty Media for any object; the JSON is not read.
 */
package com.akamai.amp.parser.feed;

import com.akamai.amp.media.elements.Media;

import org.json.JSONObject;

public class MediaParser {

    public static Media buildMedia(JSONObject mediaObj) {
        return new Media();
    }
}
