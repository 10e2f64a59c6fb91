// Stand-in for comScore's com.comscore.streaming.AdvertisementMetadata (native SDK): ad metadata from its builder.
package com.comscore.streaming;

import java.util.LinkedHashMap;
import java.util.Map;

public class AdvertisementMetadata extends AssetMetadata {

    private AdvertisementMetadata(Map<String, Object> values) {
        super(values);
    }

    public static class Builder {
        private final Map<String, Object> values = new LinkedHashMap<>();

        public Builder mediaType(int type) {
            values.put("mediaType", type);
            return this;
        }

        public Builder relatedContentMetadata(ContentMetadata content) {
            values.put("relatedContentMetadata", content);
            return this;
        }

        public Builder length(long lengthMillis) {
            values.put("length", lengthMillis);
            return this;
        }

        public Builder totalInBreak(int total) {
            values.put("totalInBreak", total);
            return this;
        }

        public Builder numberInBreak(int number) {
            values.put("numberInBreak", number);
            return this;
        }

        public AdvertisementMetadata build() {
            return new AdvertisementMetadata(values);
        }
    }
}
