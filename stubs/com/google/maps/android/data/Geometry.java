// Stand-in for android-maps-utils' Geometry: the shape of a feature, with its type name and coordinates.
package com.google.maps.android.data;

public interface Geometry<T> {
    String getGeometryType();

    T getGeometryObject();
}
