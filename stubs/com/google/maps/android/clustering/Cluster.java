// Stand-in for android-maps-utils' Cluster: a group of items shown at one position.
package com.google.maps.android.clustering;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

/**
 * In android-maps-utils Cluster is an interface; here it is a constructible final class.
 */
public final class Cluster<T extends ClusterItem> {
    private final LatLng position;
    private final Collection<T> items;

    public Cluster(LatLng position, Collection<T> items) {
        this.position = position;
        this.items = Collections.unmodifiableCollection(new ArrayList<>(items));
    }

    public LatLng getPosition() {
        return position;
    }

    public Collection<T> getItems() {
        return items;
    }

    public int getSize() {
        return items.size();
    }

    @Override
    public String toString() {
        return "Cluster{position=" + position + ", size=" + items.size() + "}";
    }
}
