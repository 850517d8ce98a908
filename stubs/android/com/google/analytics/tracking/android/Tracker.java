/* A plain stand-in for Google Analytics v3, which no registry serves in a usable form (see README). */
package com.google.analytics.tracking.android;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * A plain stand-in for the Google Analytics v3 Tracker: keeps the fields set on it and, instead of
 * sending hits, writes each hit (those fields plus the hit's own) to the log.
 */
public class Tracker {

    static final String TAG = "LetsGO";

    private final Map<String, String> fields = new HashMap<String, String>();

    Tracker(String trackingId) {
        if (trackingId != null) {
            fields.put("&tid", trackingId);
        }
    }

    public void set(String key, String value) {
        fields.put(key, value);
    }

    public void send(Map<String, String> params) {
        Map<String, String> hit = new HashMap<String, String>(fields);
        hit.putAll(params);
        Log.d(TAG, "Analytics hit " + hit);
    }
}
