// Stand-in for android-maps-utils' GeoJsonPointStyle: how a point feature's marker looks.
package com.google.maps.android.data.geojson;

import com.google.android.gms.maps.model.BitmapDescriptor;

public class GeoJsonPointStyle {
    private BitmapDescriptor icon;
    private boolean draggable;

    public BitmapDescriptor getIcon() {
        return icon;
    }

    public void setIcon(BitmapDescriptor icon) {
        // Only stores it; android-maps-utils also notifies observers so a drawn marker is
        // restyled.
        this.icon = icon;
    }

    public boolean isDraggable() {
        return draggable;
    }

    public void setDraggable(boolean draggable) {
        this.draggable = draggable;
    }
}
