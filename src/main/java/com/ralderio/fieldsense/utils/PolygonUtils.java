/*
 * Static geometry helpers for fields and lat-lng polygons: bounds conversion and merging, a
 * point-in-polygon test, a visibility check and a centroid.
 */
package com.ralderio.fieldsense.utils;

import com.ralderio.fieldsense.model.realm.Bounds;
import com.ralderio.fieldsense.model.realm.Field;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import java.util.List;

public class PolygonUtils {

    public static LatLngBounds fieldToBounds(Field field) {
        return getLatLngBoundsFromBounds(field.getBounds());
    }

    /**
     * Starts from the first field's bounds and widens them with each other field's south-west and
     * north-east corners; an empty list fails at get(0).
     */
    public static LatLngBounds fieldsToBounds(List<Field> fields) {
        LatLngBounds latLngBounds = fieldToBounds(fields.get(0));
        for (Field f : fields.subList(1, fields.size())) {
            Bounds bounds = f.getBounds();
            latLngBounds = latLngBounds.including(new LatLng(bounds.getSouth(), bounds.getWest()));
            latLngBounds = latLngBounds.including(new LatLng(bounds.getNorth(), bounds.getEast()));
        }
        return latLngBounds;
    }

    public static LatLngBounds getLatLngBoundsFromBounds(Bounds bounds) {
        return new LatLngBounds(new LatLng(bounds.getSouth(), bounds.getWest()), new LatLng(bounds.getNorth(), bounds.getEast()));
    }

    /**
     * <p>
     * Determines whether a polygon defined by a listOfLatLngs contains a given lat-lng coordinate.
     * </p>
     * <p>
     * <b>Works correctly only on non-spherical polygons</b>.
     * </p>
     *
     * @param latLngs  list of lat-lng representing the polygon.
     * @param latlng the lat-lng to check.
     * @return true if the listOfLatLngs contains the latlng.
     */
    public static boolean doesLatLngsContainCoordinate(List<LatLng> latLngs, LatLng latlng) {
        double lat = latlng.latitude;
        double lng = latlng.longitude;
        boolean isInside = false;
        // Raycast point in polygon method
        int size = latLngs.size();
        // Two or fewer vertices enclose no area, so no point is inside.
        if (size <= 2) {
            return false;
        }

        // Starting with the last vertex as the previous one closes the ring, so the edge from the
        // last vertex to the first is tested too.
        double previousLat = latLngs.get(size - 1).latitude;
        double previousLng = latLngs.get(size - 1).longitude;
        for (int i = 0; i < size; i++) {
            double lat2 = latLngs.get(i).latitude;
            double lng2 = latLngs.get(i).longitude;
            // Edges with equal longitude at both ends are skipped, because a ray running along the
            // latitude axis cannot cross them at a single point.
            if (lng2 != previousLng) {
                double min = lat2 < previousLat ? lat2 : previousLat;
                double max = lat2 < previousLat ? previousLat : lat2;
                // Only edges reaching above the point can be crossed
                if (lat < max) {
                    if (lng2 < previousLng) {
                        // The half-open longitude range counts a vertex shared by two edges once,
                        // so the ray does not toggle twice there.
                        if (lng >= lng2 && lng < previousLng) {
                            if (lat < min) {
                                // Edge lies fully above the point
                                isInside = !isInside;
                            } else if (lat - lat2 < (lng - lng2) / (previousLng - lng2) * (previousLat - lat2)) {
                                isInside = !isInside;
                            }
                        }
                    } else if (lng >= previousLng && lng < lng2) {
                        if (lat < min) {
                            // Edge lies fully above the point
                            isInside = !isInside;
                        } else if (lat - previousLat < (lng - previousLng) / (previousLng - lng2) * (previousLat - lat2)) {
                            isInside = !isInside;
                        }
                    }
                }
            }
            previousLat = lat2;
            previousLng = lng2;
        }
        return isInside;
    }



    /**
     * Only the center of the field's bounding box is tested, so a field whose center is off screen
     * counts as outside even if part of it is visible.
     */
    public static boolean isFieldInRegion(Field field, LatLngBounds mapBounds) {
        if (field == null) {
            return false;
        } else {
            LatLngBounds fieldBounds = fieldToBounds(field);
            LatLng center = fieldBounds.getCenter();
            return mapBounds.contains(center);
        }
    }



    /**
     * Shoelace centroid with coordinates taken relative to the first vertex, which keeps the terms
     * small. For the square (0,0),(0,2),(2,2),(2,0) the sums give area2 = 8, x = 24, y = 24, and
     * after multiplying area2 by 3 the result is (1,1).
     */
    public static LatLng computeCenterOfGravity(List<LatLng> polygon) {

        if (polygon.isEmpty()) {
            return null;
        }

        if (polygon.size() > 1) {
            // Use the first point as reference
            LatLng firstPoint = polygon.get(0);

            // j trails i by one step and starts at the last vertex, so each pass handles edge (j,
            // i) and the closing edge is included.
            int j = polygon.size() - 1;
            double area2 = 0;
            float x = 0.0F;
            float y = 0.0F;

            for (int i = 0; i < polygon.size(); i++) {
                LatLng p1 = polygon.get(i);
                LatLng p2 = polygon.get(j);
                // Cross product of the two vertices relative to the reference; its sum is twice
                // the signed area.
                double f = (p1.latitude - firstPoint.latitude) * (p2.longitude - firstPoint.longitude) - (p2.latitude - firstPoint.latitude) * (p1.longitude - firstPoint.longitude);
                area2 += f;
                x += (p1.latitude + p2.latitude - 2 * firstPoint.latitude ) * f;
                y += (p1.longitude + p2.longitude - 2 * firstPoint.longitude) * f;
                j = i;
            }
            // Dividing the weighted sums by 3 times twice the area equals dividing by 6 times the
            // area, as the centroid formula needs.
            area2 = area2*3;
            return new LatLng(x/area2+firstPoint.latitude, y/area2+firstPoint.longitude);
        }

        // A single point is its own center.
        return polygon.get(0);
    }

}
