package com.akamai.amp.config.data;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public class NielsenAppData extends GenericData {
    public NielsenAppData(Map<String, String> values) {
        addValues(values);
    }

    public NielsenAppData() {
    }

    @Override
    public Map<String, Boolean> initMetadata() {
        Map<String, Boolean> m = new LinkedHashMap();
        m.put("appid", true);
        m.put("appversion", true);
        m.put("appname", true);
        m.put("sfcode", true);
        m.put("longitude", false);
        m.put("latitude", false);
        m.put("dma", false);
        m.put("ccode", false);
        m.put("nol_devDebug", false);
        m.put("channelName", false);
        m.put("clientid", false);
        m.put("prod", false);
        m.put("category", false);
        m.put("tfid", false);
        m.put("vcid", false);
        m.put("sid", false);
        m.put("pd", false);
        m.put("nol_url_override", false);
        return Collections.unmodifiableMap(m);
    }
}
