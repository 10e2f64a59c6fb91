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
        Map<String, Boolean> m = new LinkedHashMap();
        m.put("type", true);
        m.put("assetid", true);
        m.put("program", true);
        m.put("title", true);
        m.put("length", true);
        m.put("isfullepisode", true);
        m.put("airdate", true);
        m.put("adloadtype", true);
        m.put("segB", false);
        m.put("segC", false);
        m.put("crossId1", false);
        m.put("crossId2", false);
        m.put("hasAds", false);
        return Collections.unmodifiableMap(m);
    }
}
