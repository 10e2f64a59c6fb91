/*
 * Nielsen app settings whose key table marks appid, appversion, appname and sfcode as mandatory
 * and the rest as optional; values can be given at construction or added later.
 */
package com.akamai.amp.config.data;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public class NielsenAppData extends GenericData {
    public NielsenAppData(Map<String, String> values) {
        // The key table is already set here, because superclass fields are initialized before this
        // body runs; a null map throws NullPointerException.
        addValues(values);
    }

    public NielsenAppData() {
    }

    @Override
    public Map<String, Boolean> initMetadata() {
        Map<String, Boolean> m = new LinkedHashMap();
        m.put("appid", MANDATORY);
        m.put("appversion", MANDATORY);
        m.put("appname", MANDATORY);
        m.put("sfcode", MANDATORY);
        m.put("longitude", OPTIONAL);
        m.put("latitude", OPTIONAL);
        m.put("dma", OPTIONAL);
        m.put("ccode", OPTIONAL);
        m.put("nol_devDebug", OPTIONAL);
        m.put("channelName", OPTIONAL);
        m.put("clientid", OPTIONAL);
        m.put("prod", OPTIONAL);
        m.put("category", OPTIONAL);
        m.put("tfid", OPTIONAL);
        m.put("vcid", OPTIONAL);
        m.put("sid", OPTIONAL);
        m.put("pd", OPTIONAL);
        m.put("nol_url_override", OPTIONAL);
        return Collections.unmodifiableMap(m);
    }
}
