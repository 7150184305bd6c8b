// Stand-in for android-maps-utils' GeoJsonPolygonStyle: how a polygon feature is filled and outlined.
package com.google.maps.android.data.geojson;

public class GeoJsonPolygonStyle {
    private int fillColor;
    private int strokeColor = 0xff000000;
    private float strokeWidth = 10f;

    public int getFillColor() {
        return fillColor;
    }

    public void setFillColor(int fillColor) {
        // Only stores it; android-maps-utils also notifies observers so a drawn polygon is
        // restyled.
        this.fillColor = fillColor;
    }

    public int getStrokeColor() {
        return strokeColor;
    }

    public void setStrokeColor(int strokeColor) {
        this.strokeColor = strokeColor;
    }

    public float getStrokeWidth() {
        return strokeWidth;
    }

    public void setStrokeWidth(float strokeWidth) {
        this.strokeWidth = strokeWidth;
    }
}
