// Stand-in for Play services maps' Polygon: an outline the app placed on a map, kept with its style until removed.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public final class Polygon {
    private final Collection<? super Polygon> owner;
    private final List<LatLng> points;
    private final int strokeColor;
    private final float strokeWidth;
    private final float zIndex;
    private int fillColor;
    private boolean visible;
    private boolean clickable;
    private Object tag;

    /**
     * Clickability and holes are not taken from the options, so clickable starts false and the
     * polygon has no holes; the Maps SDK copies both from PolygonOptions.
     */
    public Polygon(PolygonOptions options, Collection<? super Polygon> owner) {
        this.owner = owner;
        this.points = Collections.unmodifiableList(new ArrayList<>(options.getPoints()));
        this.strokeColor = options.getStrokeColor();
        this.strokeWidth = options.getStrokeWidth();
        this.fillColor = options.getFillColor();
        this.zIndex = options.getZIndex();
        this.visible = options.isVisible();
    }

    public List<LatLng> getPoints() {
        return points;
    }

    public int getStrokeColor() {
        return strokeColor;
    }

    public float getStrokeWidth() {
        return strokeWidth;
    }

    public float getZIndex() {
        return zIndex;
    }

    public int getFillColor() {
        return fillColor;
    }

    public void setFillColor(int fillColor) {
        this.fillColor = fillColor;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public boolean isClickable() {
        return clickable;
    }

    public void setClickable(boolean clickable) {
        this.clickable = clickable;
    }

    public Object getTag() {
        return tag;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    public void remove() {
        owner.remove(this);
    }

    @Override
    public String toString() {
        return "Polygon{points=" + points.size() + ", tag=" + tag + ", visible=" + visible + "}";
    }
}
