// Stand-in for comScore's com.comscore.Configuration (native SDK): the publishers, app name/version and labels it is given.
package com.comscore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class Configuration {
    private final List<PublisherConfiguration> clients = new ArrayList<>();
    private final Map<String, String> persistentLabels = new HashMap<>();
    private String applicationName;
    private String applicationVersion;
    private boolean validationMode;

    Configuration() {
    }

    /**
     * Records the publisher and the call but sends nothing, whereas the real SDK uses added
     * publishers for the measurement data it sends.
     */
    public synchronized void addClient(PublisherConfiguration client) {
        clients.add(client);
        CallLog.record("Configuration.addClient(" + client + ")");
    }

    /** The publisher added with this id, or null when none was. */
    public synchronized PublisherConfiguration getPublisherConfiguration(String publisherId) {
        for (PublisherConfiguration client : clients) {
            if (Objects.equals(client.publisherId, publisherId)) {
                return client;
            }
        }
        return null;
    }

    public void setApplicationName(String name) {
        applicationName = name;
        CallLog.record("Configuration.setApplicationName(" + name + ")");
    }

    public void setApplicationVersion(String version) {
        applicationVersion = version;
        CallLog.record("Configuration.setApplicationVersion(" + version + ")");
    }

    public void enableImplementationValidationMode() {
        validationMode = true;
        CallLog.record("Configuration.enableImplementationValidationMode()");
    }

    public synchronized void addPersistentLabels(Map<String, String> labels) {
        persistentLabels.putAll(labels);
        CallLog.record("Configuration.addPersistentLabels(" + labels + ")");
    }
}
