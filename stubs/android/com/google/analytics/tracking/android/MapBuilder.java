/* A plain stand-in for Google Analytics v3, which no registry serves in a usable form (see README). */
package com.google.analytics.tracking.android;

import java.util.HashMap;
import java.util.Map;

/**
 * A plain stand-in for the Google Analytics v3 MapBuilder: builds the parameter map of a hit.
 */
public class MapBuilder {

    private final Map<String, String> map = new HashMap<String, String>();

    /** An app (screen) view hit: "&t" = "appview". */
    public static MapBuilder createAppView() {
        MapBuilder builder = new MapBuilder();
        builder.map.put("&t", "appview");
        return builder;
    }

    public Map<String, String> build() {
        return new HashMap<String, String>(map);
    }
}
