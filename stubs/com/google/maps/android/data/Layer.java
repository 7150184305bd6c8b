// Stand-in for android-maps-utils' Layer: the base of data layers, with its feature click listener type.
package com.google.maps.android.data;

public abstract class Layer {
    public interface OnFeatureClickListener {
        void onFeatureClick(Feature feature);
    }
}
