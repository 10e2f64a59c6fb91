/*
 * Keeps string key/value settings checked against a per-subclass table of known keys, each flagged
 * mandatory or optional. Subclasses supply the table through initMetadata, which runs during field
 * initialization, before any subclass constructor body. Values go in through putValue or its
 * wrappers and keep insertion order.
 */
package com.akamai.amp.config.data;

import com.akamai.amp.utils.LogManager;
import com.akamai.amp.utils.util.Helper;
import com.akamai.amp.utils.util.Predicate;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public abstract class GenericData {
    private static final String LOG_TAG = GenericData.class.getSimpleName();
    protected static final boolean MANDATORY = true;
    protected static final boolean OPTIONAL = false;
    protected Map<String, Boolean> METADATA = initMetadata();
    /**
     * Built from METADATA, so it must stay declared after it; holds the keys whose flag is true.
     */
    protected final Set<String> MANDATORY_METADATA = Helper.filter(getAllMetadata(), isMandatory());
    protected Map<String, String> values = new LinkedHashMap<>();

    public abstract Map<String, Boolean> initMetadata();

    public Predicate<String> isMandatory() {
        return new Predicate<String>() {
            @Override
            public boolean apply(String metaData) {
                if (METADATA.containsKey(metaData)) {
                    return METADATA.get(metaData).booleanValue();
                }
                // Keys absent from the table count as optional.
                return false;
            }
        };
    }

    public Set<String> getAllMetadata() {
        return METADATA.keySet();
    }

    public Set<String> getMandatoryMetadata() {
        return MANDATORY_METADATA;
    }

    public void put(String key, String value) {
        putValue(key, value);
    }

    public void addValue(String key, String value) {
        put(key, value);
    }

    public void putValue(String key, String value) {
        if (!getAllMetadata().contains(key)) {
            // Unknown keys are logged but still stored, so no key is refused.
            LogManager.error(LOG_TAG, "Non-official key used for Analytics Metadata: " + key + ", with value: " + value);
        }
        values.put(key, value);
    }

    public void addValues(Map<String, String> map) {
        for (String key : map.keySet()) {
            putValue(key, map.get(key));
        }
    }

    public String getValue(String key) {
        return values.get(key);
    }

    public Map<String, String> getValues() {
        // Returns the live map, so changes made by the caller alter this object.
        return values;
    }

    @Override
    public String toString() {
        return LOG_TAG + " " + values.toString();
    }
}
