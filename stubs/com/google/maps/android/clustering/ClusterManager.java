// Stand-in for android-maps-utils' ClusterManager: groups its items by on-screen distance at the map's zoom and has them rendered.
package com.google.maps.android.clustering;

import android.content.Context;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;
import com.google.maps.android.collections.MarkerManager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class ClusterManager<T extends ClusterItem> implements GoogleMap.OnCameraIdleListener {
    private static final double MAX_DISTANCE_DP = 100.0;
    private static final double TILE_SIZE_DP = 256.0;

    private final GoogleMap map;
    private final MarkerManager.Collection markers;
    private final MarkerManager.Collection clusterMarkers;
    private final List<T> items = new ArrayList<>();
    private DefaultClusterRenderer<T> renderer;
    private CameraPosition previousCameraPosition;

    public ClusterManager(Context context, GoogleMap map) {
        this.map = map;
        MarkerManager markerManager = new MarkerManager(map);
        this.markers = markerManager.newCollection();
        this.clusterMarkers = markerManager.newCollection();
        this.renderer = new DefaultClusterRenderer<>(context, map, this);
    }

    public MarkerManager.Collection getMarkerCollection() {
        return markers;
    }

    public MarkerManager.Collection getClusterMarkerCollection() {
        return clusterMarkers;
    }

    public DefaultClusterRenderer<T> getRenderer() {
        return renderer;
    }

    public void setRenderer(DefaultClusterRenderer<T> renderer) {
        this.renderer.onRemove();
        this.renderer = renderer;
        cluster();
    }

    public void clearItems() {
        items.clear();
    }

    public boolean addItems(Collection<T> items) {
        return this.items.addAll(items);
    }

    /**
     * Clustering runs synchronously on the calling thread here; the library runs its clustering
     * algorithm in a background task and hands the result to the renderer.
     */
    public void cluster() {
        int zoom = (int) map.getCameraPosition().zoom;
        double span = MAX_DISTANCE_DP / Math.pow(2.0, zoom) / TILE_SIZE_DP;
        int count = items.size();
        double[] xs = new double[count];
        double[] ys = new double[count];
        for (int i = 0; i < count; i++) {
            LatLng position = items.get(i).getPosition();
            xs[i] = (position.longitude + 180.0) / 360.0;
            double sinLat = Math.max(-0.9999999, Math.min(0.9999999, Math.sin(Math.toRadians(position.latitude))));
            ys[i] = 0.5 - Math.log((1 + sinLat) / (1 - sinLat)) / (4 * Math.PI);
        }
        boolean[] taken = new boolean[count];
        Set<Cluster<T>> clusters = new LinkedHashSet<>();
        for (int i = 0; i < count; i++) {
            if (taken[i]) {
                continue;
            }
            taken[i] = true;
            List<T> members = new ArrayList<>();
            members.add(items.get(i));
            for (int j = i + 1; j < count; j++) {
                double dx = Math.abs(xs[j] - xs[i]);
                dx = Math.min(dx, 1.0 - dx);
                // An item joins the first earlier seed whose square it falls in, and it stays
                // there; the library's distance-based algorithm moves an item to a nearer cluster
                // when a later seed is closer to it.
                if (!taken[j] && dx <= span / 2 && Math.abs(ys[j] - ys[i]) <= span / 2) {
                    taken[j] = true;
                    members.add(items.get(j));
                }
            }
            clusters.add(new Cluster<>(items.get(i).getPosition(), members));
        }
        renderer.onClustersChanged(clusters);
    }

    @Override
    public void onCameraIdle() {
        if (renderer instanceof GoogleMap.OnCameraIdleListener) {
            ((GoogleMap.OnCameraIdleListener) renderer).onCameraIdle();
        }
        CameraPosition current = map.getCameraPosition();
        if (previousCameraPosition == null || previousCameraPosition.zoom != current.zoom) {
            previousCameraPosition = current;
            cluster();
        }
    }

    public interface OnClusterClickListener<T extends ClusterItem> {
        boolean onClusterClick(Cluster<T> cluster);
    }
}
