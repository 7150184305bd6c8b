// Stand-in for Play services maps' Polyline: a line the app placed on a map, kept with its points and style until removed.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public final class Polyline {
    private final Collection<? super Polyline> owner;
    /**
     * Color, width and z-index are fixed once the line is built here; the Maps SDK's Polyline can
     * change each of them after it is added.
     */
    private final int color;
    private final float width;
    private final float zIndex;
    private List<LatLng> points;

    public Polyline(PolylineOptions options, Collection<? super Polyline> owner) {
        this.owner = owner;
        this.points = Collections.unmodifiableList(new ArrayList<>(options.getPoints()));
        this.color = options.getColor();
        this.width = options.getWidth();
        this.zIndex = options.getZIndex();
    }

    public List<LatLng> getPoints() {
        return points;
    }

    public void setPoints(List<LatLng> points) {
        this.points = Collections.unmodifiableList(new ArrayList<>(points));
    }

    public int getColor() {
        return color;
    }

    public float getWidth() {
        return width;
    }

    public float getZIndex() {
        return zIndex;
    }

    public void remove() {
        owner.remove(this);
    }

    @Override
    public String toString() {
        return "Polyline{points=" + points.size() + "}";
    }
}
