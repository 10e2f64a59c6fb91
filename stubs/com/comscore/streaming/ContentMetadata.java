// Stand-in for comScore's com.comscore.streaming.ContentMetadata (native SDK): content metadata from its builder.
package com.comscore.streaming;

import java.util.LinkedHashMap;
import java.util.Map;

public class ContentMetadata extends AssetMetadata {

    private ContentMetadata(Map<String, Object> values) {
        super(values);
    }

    public static class Builder {
        private final Map<String, Object> values = new LinkedHashMap<>();

        public Builder mediaType(int type) {
            values.put("mediaType", type);
            return this;
        }

        public Builder uniqueId(String id) {
            values.put("uniqueId", id);
            return this;
        }

        public Builder length(long lengthMillis) {
            values.put("length", lengthMillis);
            return this;
        }

        public Builder dictionaryClassificationC3(String c3) {
            values.put("dictionaryClassificationC3", c3);
            return this;
        }

        public Builder stationTitle(String title) {
            values.put("stationTitle", title);
            return this;
        }

        public Builder publisherName(String name) {
            values.put("publisherName", name);
            return this;
        }

        public Builder programTitle(String title) {
            values.put("programTitle", title);
            return this;
        }

        public Builder genreName(String genre) {
            values.put("genreName", genre);
            return this;
        }

        public Builder classifyAsCompleteEpisode(boolean complete) {
            values.put("classifyAsCompleteEpisode", complete);
            return this;
        }

        public ContentMetadata build() {
            return new ContentMetadata(values);
        }
    }
}
