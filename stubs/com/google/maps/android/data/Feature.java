// Stand-in for android-maps-utils' Feature: a geometry with an id and string properties.
package com.google.maps.android.data;

import java.util.HashMap;
import java.util.Map;

public class Feature {
    private final Geometry<?> geometry;
    private final String id;
    private final Map<String, String> properties;

    public Feature(Geometry<?> geometry, String id, Map<String, String> properties) {
        this.geometry = geometry;
        this.id = id;
        this.properties = properties == null ? new HashMap<>() : new HashMap<>(properties);
    }

    public String getId() {
        return id;
    }

    public Geometry<?> getGeometry() {
        return geometry;
    }

    public String getProperty(String property) {
        return properties.get(property);
    }
}
