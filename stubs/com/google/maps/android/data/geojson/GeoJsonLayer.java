// Stand-in for android-maps-utils' GeoJsonLayer: keeps point and polygon features and puts them on the map as markers and polygons.
package com.google.maps.android.data.geojson;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.maps.android.data.Geometry;
import com.google.maps.android.data.Layer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class GeoJsonLayer extends Layer {
    private final GoogleMap map;
    private final Map<GeoJsonFeature, Object> features = new LinkedHashMap<>();
    private boolean onMap;
    private OnFeatureClickListener onFeatureClickListener;

    public GeoJsonLayer(GoogleMap map, JSONObject geoJsonFile) {
        this.map = map;
        try {
            // Only FeatureCollection and Feature objects are read here, so a bare geometry object
            // yields an empty layer; the library's parser wraps such a geometry in a feature.
            String type = geoJsonFile.optString("type");
            if ("FeatureCollection".equals(type)) {
                JSONArray array = geoJsonFile.getJSONArray("features");
                for (int i = 0; i < array.length(); i++) {
                    parseFeature(array.getJSONObject(i));
                }
            } else if ("Feature".equals(type)) {
                parseFeature(geoJsonFile);
            }
        } catch (JSONException e) {
            throw new IllegalArgumentException("GeoJSON file could not be parsed.", e);
        }
    }

    public void addLayerToMap() {
        if (!onMap) {
            onMap = true;
            for (GeoJsonFeature feature : features.keySet()) {
                features.put(feature, render(feature));
            }
        }
    }

    public boolean isLayerOnMap() {
        return onMap;
    }

    public void addFeature(GeoJsonFeature feature) {
        if (feature == null) {
            throw new IllegalArgumentException("Feature cannot be null");
        }
        if (!features.containsKey(feature)) {
            features.put(feature, onMap ? render(feature) : null);
        }
    }

    public void removeFeature(GeoJsonFeature feature) {
        if (feature == null) {
            throw new IllegalArgumentException("Feature cannot be null");
        }
        if (features.containsKey(feature)) {
            unrender(features.remove(feature));
        }
    }

    public Iterable<GeoJsonFeature> getFeatures() {
        return Collections.unmodifiableList(new ArrayList<>(features.keySet()));
    }

    public void setOnFeatureClickListener(OnFeatureClickListener listener) {
        onFeatureClickListener = listener;
        map.setOnPolygonClickListener(polygon -> {
            GeoJsonFeature feature = featureOf(polygon);
            if (feature != null && onFeatureClickListener != null) {
                onFeatureClickListener.onFeatureClick(feature);
            }
        });
        map.setOnMarkerClickListener(marker -> {
            GeoJsonFeature feature = featureOf(marker);
            if (feature != null && onFeatureClickListener != null) {
                onFeatureClickListener.onFeatureClick(feature);
            }
            return false;
        });
    }

    private GeoJsonFeature featureOf(Object mapObject) {
        for (Map.Entry<GeoJsonFeature, Object> entry : features.entrySet()) {
            if (entry.getValue() == mapObject) {
                return entry.getKey();
            }
        }
        return null;
    }

    private Object render(GeoJsonFeature feature) {
        Geometry<?> geometry = feature.getGeometry();
        if (geometry instanceof GeoJsonPoint) {
            GeoJsonPointStyle style = feature.getPointStyle();
            // Only the icon and draggability come from the point style here; the library builds
            // the marker from all of the style's options, such as title, snippet, alpha and
            // rotation.
            return map.addMarker(new MarkerOptions()
                    .position(((GeoJsonPoint) geometry).getCoordinates())
                    .icon(style.getIcon())
                    .draggable(style.isDraggable()));
        }
        if (geometry instanceof GeoJsonPolygon) {
            GeoJsonPolygonStyle style = feature.getPolygonStyle();
            // Only the outer ring is drawn, so holes stay filled; the library adds the inner rings
            // as holes.
            Polygon polygon = map.addPolygon(new PolygonOptions()
                    .addAll(((GeoJsonPolygon) geometry).getOuterBoundaryCoordinates())
                    .fillColor(style.getFillColor())
                    .strokeColor(style.getStrokeColor())
                    .strokeWidth(style.getStrokeWidth()));
            polygon.setClickable(true);
            return polygon;
        }
        return null;
    }

    private static void unrender(Object mapObject) {
        if (mapObject instanceof Marker) {
            ((Marker) mapObject).remove();
        } else if (mapObject instanceof Polygon) {
            ((Polygon) mapObject).remove();
        }
    }

    private void parseFeature(JSONObject json) throws JSONException {
        Geometry<?> geometry = parseGeometry(json.optJSONObject("geometry"));
        // Features with no geometry, or with a geometry other than Point or Polygon, are dropped
        // here; the library parses every GeoJSON geometry type, such as LineString, MultiPolygon
        // and GeometryCollection, and keeps features without geometry.
        if (geometry == null) {
            return;
        }
        HashMap<String, String> properties = new HashMap<>();
        JSONObject props = json.optJSONObject("properties");
        if (props != null) {
            Iterator<String> keys = props.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                properties.put(key, props.isNull(key) ? null : props.get(key).toString());
            }
        }
        String id = json.has("id") ? json.get("id").toString() : null;
        features.put(new GeoJsonFeature(geometry, id, properties, null), null);
    }

    private static Geometry<?> parseGeometry(JSONObject json) throws JSONException {
        if (json == null) {
            return null;
        }
        String type = json.optString("type");
        if ("Point".equals(type)) {
            return new GeoJsonPoint(toLatLng(json.getJSONArray("coordinates")));
        }
        if ("Polygon".equals(type)) {
            JSONArray rings = json.getJSONArray("coordinates");
            List<List<LatLng>> coordinates = new ArrayList<>();
            for (int i = 0; i < rings.length(); i++) {
                JSONArray ring = rings.getJSONArray(i);
                List<LatLng> points = new ArrayList<>();
                for (int j = 0; j < ring.length(); j++) {
                    points.add(toLatLng(ring.getJSONArray(j)));
                }
                coordinates.add(points);
            }
            return new GeoJsonPolygon(coordinates);
        }
        return null;
    }

    private static LatLng toLatLng(JSONArray position) throws JSONException {
        return new LatLng(position.getDouble(1), position.getDouble(0));
    }
}
