// Stand-in for comScore's com.comscore.PublisherConfiguration (native SDK): a publisher id with its persistent labels.
package com.comscore;

import java.util.Map;
import java.util.TreeMap;

public class PublisherConfiguration {
    final String publisherId;
    private final Map<String, String> persistentLabels = new TreeMap<>();

    private PublisherConfiguration(Builder builder) {
        publisherId = builder.publisherId;
        if (builder.persistentLabels != null) {
            persistentLabels.putAll(builder.persistentLabels);
        }
    }

    /**
     * Only stores and logs the label, while the real SDK attaches persistent labels to the data it
     * sends.
     */
    public synchronized void setPersistentLabel(String name, String value) {
        persistentLabels.put(name, value);
        CallLog.record("PublisherConfiguration.setPersistentLabel(" + publisherId + ", " + name + ", " + value + ")");
    }

    @Override
    public synchronized String toString() {
        return "PublisherConfiguration{publisherId=" + publisherId + ", persistentLabels=" + persistentLabels + "}";
    }

    public static class Builder {
        private String publisherId;
        private Map<String, String> persistentLabels;

        public Builder publisherId(String id) {
            publisherId = id;
            return this;
        }

        public Builder persistentLabels(Map<String, String> labels) {
            persistentLabels = labels;
            return this;
        }

        public PublisherConfiguration build() {
            return new PublisherConfiguration(this);
        }
    }
}
