/*
 * Content metadata built from a key-value map; initMetadata declares eight MANDATORY keys, type
 * through adloadtype, and five OPTIONAL ones.
 */
package com.akamai.amp.config.data;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public class NielsenContentData extends GenericData {
    public NielsenContentData(Map<String, String> values) {
        addValues(values);
    }

    @Override
    public Map<String, Boolean> initMetadata() {
        // Keys keep the order in which they are put here, and the returned map is unmodifiable, so
        // a put on it throws UnsupportedOperationException.
        Map<String, Boolean> m = new LinkedHashMap();
        m.put("type", MANDATORY);
        m.put("assetid", MANDATORY);
        m.put("program", MANDATORY);
        m.put("title", MANDATORY);
        m.put("length", MANDATORY);
        m.put("isfullepisode", MANDATORY);
        m.put("airdate", MANDATORY);
        m.put("adloadtype", MANDATORY);
        m.put("segB", OPTIONAL);
        m.put("segC", OPTIONAL);
        m.put("crossId1", OPTIONAL);
        m.put("crossId2", OPTIONAL);
        m.put("hasAds", OPTIONAL);
        return Collections.unmodifiableMap(m);
    }
}
