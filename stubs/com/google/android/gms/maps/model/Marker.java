// Stand-in for Play services maps' Marker: a point the app placed on a map, kept with its settings until removed.
package com.google.android.gms.maps.model;

import java.util.Collection;

/**
 * Position, icon, anchor and draggability are fixed once the marker is built here; the Maps SDK's
 * Marker can change each after it is added, through setPosition, setIcon, setAnchor and
 * setDraggable.
 */
public final class Marker {
    private final Collection<? super Marker> owner;
    private final LatLng position;
    private final BitmapDescriptor icon;
    private final float anchorU;
    private final float anchorV;
    private final boolean draggable;
    private boolean visible = true;
    private boolean infoWindowShown;

    public Marker(MarkerOptions options, Collection<? super Marker> owner) {
        if (options.getPosition() == null) {
            throw new IllegalArgumentException("no position in MarkerOptions");
        }
        this.owner = owner;
        this.position = options.getPosition();
        this.icon = options.getIcon();
        this.anchorU = options.getAnchorU();
        this.anchorV = options.getAnchorV();
        this.draggable = options.isDraggable();
    }

    public LatLng getPosition() {
        return position;
    }

    public BitmapDescriptor getIcon() {
        return icon;
    }

    public float getAnchorU() {
        return anchorU;
    }

    public float getAnchorV() {
        return anchorV;
    }

    public boolean isDraggable() {
        return draggable;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public void showInfoWindow() {
        infoWindowShown = true;
    }

    public boolean isInfoWindowShown() {
        return infoWindowShown;
    }

    public void remove() {
        owner.remove(this);
    }

    @Override
    public String toString() {
        return "Marker{position=" + position + ", visible=" + visible + "}";
    }
}
