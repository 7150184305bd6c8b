// Stand-in for Play services maps' Projection: Web Mercator conversion between LatLng and view pixels for one camera snapshot.
package com.google.android.gms.maps;

import android.graphics.Point;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.VisibleRegion;

public final class Projection {
    static final double TILE_SIZE_DP = 256.0;

    private final CameraPosition camera;
    private final int left;
    private final int top;
    private final int right;
    private final int bottom;
    private final double worldSize;
    private final double centerX;
    private final double centerY;
    private final double cos;
    private final double sin;

    /**
     * Camera tilt is never read in this stub, so every conversion treats the map as seen straight
     * down; the Maps SDK's Projection accounts for tilt, under which the visible region becomes a
     * trapezoid rather than a rectangle.
     */
    Projection(CameraPosition camera, int width, int height, int[] padding, float density) {
        this.camera = camera;
        this.left = Math.min(padding[0], width);
        this.top = Math.min(padding[1], height);
        this.right = Math.max(left, width - padding[2]);
        this.bottom = Math.max(top, height - padding[3]);
        this.worldSize = TILE_SIZE_DP * density * Math.pow(2.0, camera.zoom);
        this.centerX = (left + right) / 2.0;
        this.centerY = (top + bottom) / 2.0;
        double bearing = Math.toRadians(camera.bearing);
        this.cos = Math.cos(bearing);
        this.sin = Math.sin(bearing);
    }

    static double worldX(LatLng latLng) {
        return (latLng.longitude + 180.0) / 360.0;
    }

    static double worldY(LatLng latLng) {
        double sinLat = Math.sin(Math.toRadians(latLng.latitude));
        sinLat = Math.max(-0.9999999, Math.min(0.9999999, sinLat));
        return 0.5 - Math.log((1 + sinLat) / (1 - sinLat)) / (4 * Math.PI);
    }

    static LatLng fromWorld(double x, double y) {
        double wrappedX = x - Math.floor(x);
        double clampedY = Math.max(0.0, Math.min(1.0, y));
        double lat = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * clampedY))));
        return new LatLng(lat, wrappedX * 360.0 - 180.0);
    }

    public Point toScreenLocation(LatLng location) {
        double dx = worldX(location) - worldX(camera.target);
        dx -= Math.floor(dx + 0.5);
        double dy = worldY(location) - worldY(camera.target);
        dx *= worldSize;
        dy *= worldSize;
        double sx = dx * cos + dy * sin;
        double sy = -dx * sin + dy * cos;
        return new Point((int) Math.round(centerX + sx), (int) Math.round(centerY + sy));
    }

    public LatLng fromScreenLocation(Point point) {
        return fromScreen(point.x, point.y);
    }

    public VisibleRegion getVisibleRegion() {
        LatLng nearLeft = fromScreen(left, bottom);
        LatLng nearRight = fromScreen(right, bottom);
        LatLng farLeft = fromScreen(left, top);
        LatLng farRight = fromScreen(right, top);
        LatLngBounds bounds;
        double spanX = Math.max(right - left, bottom - top) / worldSize;
        if (spanX >= 1.0) {
            double south = Math.min(Math.min(nearLeft.latitude, nearRight.latitude), Math.min(farLeft.latitude, farRight.latitude));
            double north = Math.max(Math.max(nearLeft.latitude, nearRight.latitude), Math.max(farLeft.latitude, farRight.latitude));
            bounds = new LatLngBounds(new LatLng(south, -180.0), new LatLng(north, Math.nextDown(180.0)));
        } else {
            bounds = LatLngBounds.builder().include(nearLeft).include(nearRight).include(farLeft).include(farRight).build();
        }
        return new VisibleRegion(nearLeft, nearRight, farLeft, farRight, bounds);
    }

    private LatLng fromScreen(double x, double y) {
        double sx = x - centerX;
        double sy = y - centerY;
        double dx = (sx * cos - sy * sin) / worldSize;
        double dy = (sx * sin + sy * cos) / worldSize;
        return fromWorld(worldX(camera.target) + dx, worldY(camera.target) + dy);
    }
}
