// Stand-in for android-maps-utils' DefaultClusterRenderer: puts stand-in markers for clusters and single items on the map through overridable hooks, on the main looper after the camera settles.
package com.google.maps.android.clustering.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Choreographer;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterItem;
import com.google.maps.android.clustering.ClusterManager;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class DefaultClusterRenderer<T extends ClusterItem> {
    private final ClusterManager<T> mClusterManager;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Map<Marker, Cluster<T>> mMarkerToCluster = new HashMap<>();
    private final Map<Marker, T> mMarkerToItem = new HashMap<>();
    private final Map<Integer, BitmapDescriptor> mIcons = new HashMap<>();
    private int mMinClusterSize = 4;
    /**
     * The animation flag is stored but never read here; the library animates markers between their
     * old and new cluster positions when this flag is on.
     */
    private boolean mAnimate = true;

    public DefaultClusterRenderer(Context context, GoogleMap map, ClusterManager<T> clusterManager) {
        mClusterManager = clusterManager;
    }

    public int getMinClusterSize() {
        return mMinClusterSize;
    }

    public void setMinClusterSize(int minClusterSize) {
        mMinClusterSize = minClusterSize;
    }

    public void setAnimation(boolean animate) {
        mAnimate = animate;
    }

    public Cluster<T> getCluster(Marker marker) {
        return mMarkerToCluster.get(marker);
    }

    public T getClusterItem(Marker marker) {
        return mMarkerToItem.get(marker);
    }

    protected int getColor(int clusterSize) {
        float size = Math.min(clusterSize, 300f);
        float hue = (300f - size) * (300f - size) / (300f * 300f) * 220f;
        return Color.HSVToColor(new float[]{hue, 1f, 0.6f});
    }

    protected boolean shouldRenderAsCluster(Cluster<T> cluster) {
        return cluster.getSize() >= mMinClusterSize;
    }

    protected void onClusterItemRendered(T clusterItem, Marker marker) {
    }

    protected void onClusterRendered(Cluster<T> cluster, Marker marker) {
    }

    public void onClustersChanged(Set<Cluster<T>> clusters) {
        // the markers come on a later frame than the map's camera events, as the library's render tasks bring them
        Choreographer.getInstance().postFrameCallback(frameTimeNanos -> mHandler.post(() -> render(clusters)));
    }

    /**
     * Each render clears every marker and adds all of them again; the library keeps and reuses the
     * markers that stay in place.
     */
    private void render(Set<Cluster<T>> clusters) {
        onRemove();
        for (Cluster<T> cluster : clusters) {
            if (shouldRenderAsCluster(cluster)) {
                MarkerOptions options = new MarkerOptions()
                        .position(cluster.getPosition())
                        .icon(clusterIcon(getColor(cluster.getSize())))
                        .anchor(0.5f, 0.5f);
                Marker marker = mClusterManager.getClusterMarkerCollection().addMarker(options);
                mMarkerToCluster.put(marker, cluster);
                onClusterRendered(cluster, marker);
            } else {
                for (T item : cluster.getItems()) {
                    // Item markers carry only a position here; the library's renderer also fills
                    // in the title and snippet from the item and lets onBeforeClusterItemRendered
                    // adjust the options.
                    Marker marker = mClusterManager.getMarkerCollection().addMarker(new MarkerOptions().position(item.getPosition()));
                    mMarkerToItem.put(marker, item);
                    onClusterItemRendered(item, marker);
                }
            }
        }
    }

    public void onRemove() {
        mClusterManager.getClusterMarkerCollection().clear();
        mClusterManager.getMarkerCollection().clear();
        mMarkerToCluster.clear();
        mMarkerToItem.clear();
    }

    /**
     * Cluster icons here are one-pixel squares in the cluster's color with no count shown; the
     * library draws a circle labeled with the bucketed size and caches one icon per bucket.
     */
    private BitmapDescriptor clusterIcon(int color) {
        BitmapDescriptor icon = mIcons.get(color);
        if (icon == null) {
            Bitmap bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(color);
            icon = BitmapDescriptorFactory.fromBitmap(bitmap);
            mIcons.put(color, icon);
        }
        return icon;
    }
}
