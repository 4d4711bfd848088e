// Stands in for Google Analytics v3's Tracker: keeps its fields and every hit that it is sent.
package com.google.analytics.tracking.android;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Tracker {
    private final Map<String, String> fields = new HashMap<>();
    private final List<Map<String, String>> hits = new ArrayList<>();

    /** Sets a field ("&cd", "&uid", ...) that goes with every later hit. */
    public void set(String key, String value) {
        if (value == null) fields.remove(key);
        else fields.put(key, value);
    }

    public void send(Map<String, String> hit) {
        Map<String, String> sent = new HashMap<>(fields);
        sent.putAll(hit);
        hits.add(sent);
    }

    /** The hits sent so far, each with the fields set at the time. */
    public List<Map<String, String>> getHits() {
        return hits;
    }
}
