// Stand-in for android-maps-utils' GeoJsonPolygon: a GeoJSON polygon geometry, outer boundary first.
package com.google.maps.android.data.geojson;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.data.Geometry;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GeoJsonPolygon implements Geometry<List<List<LatLng>>> {
    private final List<List<LatLng>> coordinates;

    public GeoJsonPolygon(List<? extends List<LatLng>> coordinates) {
        if (coordinates == null) {
            throw new IllegalArgumentException("Coordinates cannot be null");
        }
        List<List<LatLng>> rings = new ArrayList<>();
        for (List<LatLng> ring : coordinates) {
            rings.add(Collections.unmodifiableList(new ArrayList<>(ring)));
        }
        this.coordinates = Collections.unmodifiableList(rings);
    }

    public List<List<LatLng>> getCoordinates() {
        return coordinates;
    }

    public List<LatLng> getOuterBoundaryCoordinates() {
        // An empty ring list gives an empty outer boundary here; android-maps-utils reads index 0
        // directly and throws IndexOutOfBoundsException.
        return coordinates.isEmpty() ? Collections.emptyList() : coordinates.get(0);
    }

    @Override
    public String getGeometryType() {
        return "Polygon";
    }

    @Override
    public List<List<LatLng>> getGeometryObject() {
        return coordinates;
    }
}
