// Stand-in for comScore's com.comscore.streaming.AssetMetadata (native SDK): the values an asset's builder was given.
package com.comscore.streaming;

import java.util.LinkedHashMap;
import java.util.Map;

public abstract class AssetMetadata {
    private final Map<String, Object> values;

    AssetMetadata(Map<String, Object> values) {
        this.values = new LinkedHashMap<>(values);
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + values;
    }
}
