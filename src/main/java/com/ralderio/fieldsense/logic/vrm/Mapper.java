/*
 * Converts between geographic coordinates inside a field's bounding box and pixel positions on a
 * bitmap of that field. West–east maps linearly to x from 0 to width, and north–south maps to y
 * from 0 to height with the axis flipped, because image rows grow downward.
 */
package com.ralderio.fieldsense.logic.vrm;

import android.graphics.Bitmap;
import android.graphics.Point;

import com.ralderio.fieldsense.model.realm.Bounds;
import com.ralderio.fieldsense.model.realm.Field;
import com.google.android.gms.maps.model.LatLng;

public class Mapper {
    private final Bounds world;

    private final double worldMinY;
    private final double worldMaxY;
    private final double sceneMinY;
    private final double sceneMaxY;

    private final double worldMinX;
    private final double worldMaxX;
    private final double sceneMinX;
    private final double sceneMaxX;

    public Mapper(Bitmap base, Field field) {
        world = field.getBounds();
        worldMinX = world.getWest();
        worldMaxX = world.getEast();

        worldMinY = world.getSouth();
        worldMaxY = world.getNorth();

        sceneMinX = 0;
        sceneMaxX = base.getWidth();

        sceneMinY = 0;
        sceneMaxY = base.getHeight();
    }

    /**
     * Example: height 100, south 10, north 20, latitude 12.5 gives map(12.5, 10, 20, 100, 0) = 75;
     * results are truncated to int.
     */
    public Point w2S(LatLng latLng) {
        double sX = map(latLng.longitude, worldMinX, worldMaxX, sceneMinX, sceneMaxX);
        // Invert, as latLng map is bottom to top, while Android image coordinates are top to bottom
        double sY = map(latLng.latitude, worldMinY, worldMaxY, sceneMaxY, sceneMinY);
        return new Point((int) sX, (int) sY);
    }

    private LatLng s2W(Point point) {
        double wX = map(point.x, sceneMinX, sceneMaxX, worldMinX, worldMaxX);
        // Invert, as latLng map is bottom to top, while Android image coordinates are top to bottom
        double wY = map(point.y, sceneMinY, sceneMaxY, worldMaxY, worldMinY);
        return new LatLng(wY, wX);
    }

    /**
     * The comparisons are strict, so points on the image's edges count as outside.
     */
    public boolean isInBounds(Point point) {
        return point.x > sceneMinX && point.x < sceneMaxX && point.y > sceneMinY && point.y < sceneMaxY;
    }

    /**
     * Linear interpolation, for example map(5, 0, 10, 0, 200) = 100; an input range of zero width
     * divides by zero.
     */
    public static double map(double value, double istart, double istop, double ostart, double ostop) {
        return (value - istart) * (ostop - ostart) / (istop - istart) + ostart;
    }
}
