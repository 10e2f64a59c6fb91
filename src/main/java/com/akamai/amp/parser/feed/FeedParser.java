package com.akamai.amp.parser.feed;

import com.akamai.amp.media.elements.MediaResource;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FeedParser {

    public void loadFeedFromString(String json, MediaResource mediaResource) {
        parseJson(json, mediaResource);
    }

    /**
     * Expects channel.item.media-group.media-content as an array. A missing required key throws,
     * is caught below, and leaves only the fields set before the failure.
     */
    private void parseJson(String json, MediaResource mediaResource) {
        try {
            JSONObject obj = new JSONObject(json).getJSONObject("channel").getJSONObject("item");
            JSONObject mediaItem = obj.getJSONObject("media-group");
            JSONArray mediaList = mediaItem.getJSONArray("media-content");

            mediaResource.setGuid(obj.optString("guid"));
            mediaResource.setDescription(obj.optString("description"));
            mediaResource.setCategory(obj.optString("category"));

            // The whole item object becomes the metadata that getStringPropertyByPath walks.
            mediaResource.setMetadata(obj);
            String mp4URL = null;
            for (int i = 0; i < mediaList.length(); i++) {
                JSONObject content = mediaList.getJSONObject(i);
                JSONObject attribs = content.getJSONObject("@attributes");
                String type = attribs.getString("type");
                // An HLS source wins outright and ends the scan, so any later mp4 is ignored.
                if (type.equals("application/x-mpegURL")) {
                    mediaResource.setUrl(attribs.getString("url"));
                    break;
                }
                if (type.equals("video/mp4") && mp4URL == null) {
                    // take the first mp4 that is available
                    mp4URL = attribs.getString("url");
                }
            }

            // if there were no hls sources, check if we have an mp4
            if ((mediaResource.getUrl() == null || mediaResource.getUrl().length() == 0)
                    && (mp4URL != null && mp4URL.length() > 0)) {
                // Only a null or empty URL is replaced, so a URL already on the resource before
                // parsing also blocks this fallback.
                mediaResource.setUrl(mp4URL);
            }

            mediaResource.setTitle(mediaItem.optString("media-title"));

        } catch (JSONException jsonEx) {
            jsonEx.printStackTrace();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    /**
     * Search the configured metadata (MediaResource.getMetadata()) for the property path. The syntax for values in
     * the metadata is dot (.) notation...
     * - media.metadata.akamai.lic
     * <p>
     * A leading "media." or "media.metadata." prefix is skipped.
     * Valid path keys include:
     * - media.akamai.lic - means the same as media.metadata.akamai.lic
     * - media.metadata.akamai.lic - the explicit (full key path)
     * <p>
     * Returns null when there is no metadata, and "-" when the value or an intermediate object is missing.
     */
    public static String getStringPropertyByPath(String propertyPath, MediaResource mediaResource) {

        String value = null;

        if (mediaResource.getMetadata() == null) {
            return value;
        }

        String[] pathParts = propertyPath.split("\\.");

        JSONObject obj = mediaResource.getMetadata();

        // For "media.akamai.lic" the parts are [media, akamai, lic]. Index 0 is skipped, index 1
        // descends into "akamai", and index 2 reads "lic". "metadata" is skipped only in second
        // place.
        for (int i = 0; i < pathParts.length; i++) {
            if ((i == 0 && pathParts[i].equals("media")) || (i == 1 && pathParts[i].equals("metadata"))) {
                continue;
            }

            if (i == pathParts.length - 1) {
                if (obj != null) {
                    value = obj.optString(pathParts[i]);
                    if (value == null || value.length() == 0) {
                        value = "-";
                    }
                } else {
                    return "-";
                }
            } else if (obj != null) {
                obj = obj.optJSONObject(pathParts[i]);
            } else {
                return "-";
            }
        }

        // Still null when every part was skipped, as for "media" or "media.metadata".
        return value;
    }
}
