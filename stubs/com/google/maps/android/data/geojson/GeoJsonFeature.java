// Stand-in for android-maps-utils' GeoJsonFeature: a feature with the point and polygon styles it is drawn with.
package com.google.maps.android.data.geojson;

import com.google.android.gms.maps.model.LatLngBounds;
import com.google.maps.android.data.Feature;
import com.google.maps.android.data.Geometry;

import java.util.HashMap;

public class GeoJsonFeature extends Feature {
    private final LatLngBounds boundingBox;
    private GeoJsonPointStyle pointStyle = new GeoJsonPointStyle();
    private GeoJsonPolygonStyle polygonStyle = new GeoJsonPolygonStyle();

    public GeoJsonFeature(Geometry<?> geometry, String id, HashMap<String, String> properties, LatLngBounds boundingBox) {
        super(geometry, id, properties);
        this.boundingBox = boundingBox;
    }

    public LatLngBounds getBoundingBox() {
        return boundingBox;
    }

    public GeoJsonPointStyle getPointStyle() {
        return pointStyle;
    }

    public void setPointStyle(GeoJsonPointStyle pointStyle) {
        if (pointStyle == null) {
            throw new IllegalArgumentException("Point style cannot be null");
        }
        // The stub only stores the style, while android-maps-utils also observes it so a feature
        // already on a map is redrawn.
        this.pointStyle = pointStyle;
    }

    public GeoJsonPolygonStyle getPolygonStyle() {
        return polygonStyle;
    }

    public void setPolygonStyle(GeoJsonPolygonStyle polygonStyle) {
        if (polygonStyle == null) {
            throw new IllegalArgumentException("Polygon style cannot be null");
        }
        this.polygonStyle = polygonStyle;
    }
}
