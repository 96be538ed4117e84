// Stand-in for the Athena analytics SDK's event payload: the fields of one tracked event.
package com.transsion.athena.data;

import android.os.Bundle;

import java.util.LinkedHashMap;
import java.util.Map;

public class TrackData {
    private final Map<String, Object> fields = new LinkedHashMap<>();

    public TrackData add(String key, String value) {
        fields.put(key, value);
        return this;
    }

    /**
     * Adds the bundle's entries under one key. The type is the SDK's packing of the value and
     * does not change what is logged here.
     */
    public TrackData add(String key, Bundle value, int type) {
        Map<String, Object> entries = new LinkedHashMap<>();
        if (value != null) {
            for (String bundleKey : value.keySet()) {
                entries.put(bundleKey, value.get(bundleKey));
            }
        }
        fields.put(key, entries);
        return this;
    }

    @Override
    public String toString() {
        return fields.toString();
    }
}
