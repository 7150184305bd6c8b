/*
 * Renders clustered field markers. Below maxZoomLevel it shows cluster markers; at or above it, it
 * hides item markers and asks the callback to draw each visible field. onCameraMove refreshes the
 * cached zoom and visible bounds, and onCameraIdle re-runs the render hooks over markers already
 * on the map; both notify the callback. Every visibility decision reads the cached values, which
 * only onCameraMove or reset refresh.
 */
package com.ralderio.fieldsense.model.clustering

import android.app.Activity
import android.content.Context
import androidx.core.content.ContextCompat
import com.ralderio.fieldsense.R
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.GoogleMap.OnCameraIdleListener
import com.google.android.gms.maps.GoogleMap.OnCameraMoveListener
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.Marker
import com.google.maps.android.clustering.Cluster
import com.google.maps.android.clustering.ClusterManager
import com.google.maps.android.clustering.view.DefaultClusterRenderer

class CustomClusterRenderer(
    val context: Context,
    val map: GoogleMap,
    private val clusterManager: ClusterManager<CustomClusterItem>,
    var maxZoomLevel: Float,
    val customClusterRendererCallback: CustomClusterRendererCallback?=null,
    var displayItems: Boolean = true
) : DefaultClusterRenderer<CustomClusterItem>(context, map, clusterManager), OnCameraMoveListener,
    OnCameraIdleListener {
    /**
     * Cached at construction and updated only by onCameraMove or reset.
     */
    private var currentZoomLevel = map.cameraPosition.zoom
    private var latLngBounds = map.projection.visibleRegion.latLngBounds

    init {
        // Tells the callback right away whether the starting zoom is at or past the threshold.
        customClusterRendererCallback?.onCameraIdle(currentZoomLevel>=maxZoomLevel)
    }

    fun reset() {
        currentZoomLevel = map.cameraPosition.zoom
        latLngBounds = map.projection.visibleRegion.latLngBounds
    }


    override fun onCameraIdle() {
        customClusterRendererCallback?.onCameraIdle(currentZoomLevel>=maxZoomLevel)
        // Only markers inside the cached bounds are revisited; markers outside keep their current
        // visibility.
        clusterManager.clusterMarkerCollection.markers.forEach { marker ->
            if (isInBounds(marker.position, latLngBounds)) {
                 val cluster = getCluster(marker)
                 onClusterRendered(cluster, marker)
            }
        }

        clusterManager.markerCollection.markers.forEach { marker ->
            if (isInBounds(marker.position, latLngBounds)) {
                val item = getClusterItem(marker)!!
                onClusterItemRendered(item, marker)
            }
        }
    }

    override fun onCameraMove() {
        currentZoomLevel = map.cameraPosition.zoom
        latLngBounds = map.projection.visibleRegion.latLngBounds
        customClusterRendererCallback?.onCameraMove()
    }

    override fun getColor(clusterSize: Int): Int {
        return ContextCompat.getColor(context, R.color.colorPrimary)
    }

    private fun isInBounds(position: LatLng, latLngBounds: LatLngBounds): Boolean {
        return latLngBounds.contains(position)
    }

    override fun onClusterItemRendered(
        clusterItem: CustomClusterItem,
        marker: Marker
    ) {
        // Item markers are always hidden; at close zoom the field is drawn through the callback
        // instead.
        marker.isVisible = false
        if (isInBounds(clusterItem.position, latLngBounds) && context as? Activity != null) {
            if (currentZoomLevel >= maxZoomLevel) {
                customClusterRendererCallback?.drawField(clusterItem.field)
            }
        }
    }

    override fun onClusterRendered(cluster: Cluster<CustomClusterItem>, marker: Marker) {
        // Example with maxZoomLevel 15: at zoom 12 the cluster marker shows only when displayItems
        // is true. At zoom 16 it is hidden when outside the bounds; inside the bounds, each item
        // goes to onClusterItemRendered, which hides this marker and draws the item's field.
        if (currentZoomLevel < maxZoomLevel) {
            marker.isVisible = displayItems
        } else {
            if (isInBounds(cluster.position, latLngBounds)) {
                cluster.items.forEach { item ->
                    onClusterItemRendered(item, marker)
                }
            } else {
                marker.isVisible = false
            }
        }
    }

    override fun shouldRenderAsCluster(cluster: Cluster<CustomClusterItem>): Boolean {
        // Clusters outside the cached bounds stay clustered at any zoom; clusters inside them
        // split into items only at or above maxZoomLevel.
        return !isInBounds(cluster.position, latLngBounds) || currentZoomLevel < maxZoomLevel
    }
}
