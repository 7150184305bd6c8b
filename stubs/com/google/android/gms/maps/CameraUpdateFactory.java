// Stand-in for Play services maps' CameraUpdateFactory: builds camera moves to a point, a zoom, a position or fitted bounds.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdateFactory {
    private CameraUpdateFactory() {
    }

    public static CameraUpdate newLatLngZoom(LatLng latLng, float zoom) {
        return new CameraUpdate(map -> {
            CameraPosition current = map.getCameraPosition();
            return new CameraPosition(latLng, zoom, current.tilt, current.bearing);
        });
    }

    public static CameraUpdate zoomTo(float zoom) {
        return new CameraUpdate(map -> {
            CameraPosition current = map.getCameraPosition();
            return new CameraPosition(current.target, zoom, current.tilt, current.bearing);
        });
    }

    public static CameraUpdate newCameraPosition(CameraPosition cameraPosition) {
        return new CameraUpdate(map -> cameraPosition);
    }

    public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int padding) {
        return new CameraUpdate(map -> {
            if (map.width() == 0 || map.height() == 0) {
                throw new IllegalStateException("Error using newLatLngBounds(LatLngBounds, int): Map size can't be 0. "
                        + "Most likely, layout has not yet occured for the map view.  Either wait until layout has "
                        + "occurred or use newLatLngBounds(LatLngBounds, int, int, int) which allows you to specify "
                        + "the map's dimensions.");
            }
            int[] mapPadding = map.getPadding();
            int width = map.width() - mapPadding[0] - mapPadding[2];
            int height = map.height() - mapPadding[1] - mapPadding[3];
            return fit(bounds, width - 2 * padding, height - 2 * padding, map.density());
        });
    }

    public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int width, int height, int padding) {
        return new CameraUpdate(map -> fit(bounds, width - 2 * padding, height - 2 * padding, map.density()));
    }

    private static CameraPosition fit(LatLngBounds bounds, int width, int height, float density) {
        if (width <= 0 || height <= 0) {
            throw new IllegalStateException("View size is too small after padding is applied.");
        }
        double west = Projection.worldX(bounds.southwest);
        double spanX = Projection.worldX(bounds.northeast) - west;
        if (spanX < 0) {
            spanX += 1.0;
        }
        double north = Projection.worldY(bounds.northeast);
        double south = Projection.worldY(bounds.southwest);
        double spanY = south - north;
        double tile = Projection.TILE_SIZE_DP * density;
        double scale = Math.min(width / (spanX * tile), height / (spanY * tile));
        float zoom = (float) (Math.log(scale) / Math.log(2.0));
        LatLng center = Projection.fromWorld(west + spanX / 2.0, (north + south) / 2.0);
        return new CameraPosition(center, zoom, 0f, 0f);
    }
}
