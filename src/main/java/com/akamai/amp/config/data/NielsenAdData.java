/*
 * Ad metadata built from a key-value map; initMetadata declares the two keys it needs, type and
 * assetid, both MANDATORY.
 */
package com.akamai.amp.config.data;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public class NielsenAdData extends GenericData {
    public NielsenAdData(Map<String, String> values) {
        addValues(values);
    }

    @Override
    public Map<String, Boolean> initMetadata() {
        Map<String, Boolean> m = new LinkedHashMap();
        m.put("type", MANDATORY);
        m.put("assetid", MANDATORY);
        return Collections.unmodifiableMap(m);
    }
}
