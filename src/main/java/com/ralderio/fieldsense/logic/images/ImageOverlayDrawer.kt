/*
 * Places ground overlays for field image bundles on a Google map and stores them in fieldOverlays,
 * keyed by bundle id. drawFieldImage either downloads the field's bundle image or, when no bundle
 * matches, adds a hidden one-pixel overlay over the field's bounds. drawImageBundles hides every
 * overlay, then reloads images only for bundles that already have an entry. Downloads go through
 * AQuery with a seven-day cache. The callback either swaps the image on the existing overlay or
 * creates a new visible one.
 */
package com.ralderio.fieldsense.logic.images

import android.graphics.Bitmap
import android.os.Handler

import com.androidquery.AQuery
import com.androidquery.callback.AjaxCallback
import com.androidquery.callback.AjaxStatus
import com.ralderio.fieldsense.FieldSenseApplication
import com.ralderio.fieldsense.R
import com.ralderio.fieldsense.model.enums.MapLayers
import com.ralderio.fieldsense.model.realm.Field
import com.ralderio.fieldsense.model.realm.ImageBundle
import com.ralderio.fieldsense.repository.persistence.preferences.Preferences
import com.ralderio.fieldsense.repository.service.KanisaClient
import com.ralderio.fieldsense.repository.stores.FieldStore
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.GroundOverlay
import com.google.android.gms.maps.model.GroundOverlayOptions

import java.util.ArrayDeque
import java.util.Deque
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.TimeUnit

class ImageOverlayDrawer(
    private val googleMap: GoogleMap,
    private val imageOverlayDrawerCallbacks: ImageOverlayDrawerCallbacks?
) {
    private val handler: Handler = Handler()
    private val aq: AQuery = AQuery(FieldSenseApplication.instance.applicationContext)
    private var drawQueue: Deque<ImageBundle> = ArrayDeque()
    /**
     * Keyed by the bundle id as an Int. Each overlay's tag holds the same id, which
     * isFieldOverlayOnMap compares against.
     */
    val fieldOverlays: ConcurrentHashMap<Int, GroundOverlay> = ConcurrentHashMap()

    /**
     * Check if the field's overlay is already added to the map.
     */
    private fun isFieldOverlayOnMap(field: Field): Boolean {
        // Scans the tags rather than looking up the key, comparing both sides as Long. A field
        // with no bundle never matches.
        fieldOverlays.values.forEach {
            if (it.tag != null &&
                    // Bundle values match
                    (it.tag as Int).toLong() == field.bundle?.toLong()) {
                return true
            }
        }

        return false
    }

    /**
     * Clears the map from image overlays.
     */
    fun clearImages() {
        fieldOverlays.forEach {
            it.value.remove()
        }
        fieldOverlays.clear()
    }

    fun drawFieldImage(field: Field, bundles: Collection<ImageBundle>?, type: MapLayers.TYPE?) {
        // Null input or the NONE layer leaves the map unchanged. A field without a bundle also
        // returns here through the elvis operator.
        if (bundles == null || type == null || type == MapLayers.TYPE.NONE) return
        val bundleId: Int = field.bundle?.toInt() ?: return

        val bundle: ImageBundle? = bundles.firstOrNull {
            it.bundle_id.toInt() == bundleId
        }

        if (bundle != null) {
            addOverlayForBundle(bundle, type)
        } else {
            // No bundle matches yet, so a hidden 1x1 bitmap reserves an entry at the field's
            // bounds. Later drawImageBundles calls will then load its image.
            GroundOverlayOptions()
                    .positionFromBounds(field.bounds?.getLatLngBounds())
                    .visible(false)
                    .zIndex(OVERLAY_Z_INDEX)
                    .image(BitmapDescriptorFactory.fromBitmap(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)))
                    .let {
                        googleMap.addGroundOverlay(it).apply {
                            tag = bundleId
                            fieldOverlays[bundleId] = this
                        }
                    }
        }
    }

    /**
     * Draws field images on the map.
     */
    fun drawImageBundles(bundles: Collection<ImageBundle>?, type: MapLayers.TYPE?) {
        if (bundles == null || type == null) return

        // Hide all overlays
        fieldOverlays.forEach {
            it.value.isVisible = false
        }

        // Overlays are hidden before this check, so choosing NONE blanks the layer while keeping
        // the overlays for reuse.
        if (type == MapLayers.TYPE.NONE) return

        bundles.forEach { bundle ->
            if (fieldOverlays[bundle.bundle_id.toInt()] != null) {
                addOverlayForBundle(bundle, type)
            }
        }
    }

    private fun addOverlayForBundle(bundle: ImageBundle, map_layer: MapLayers.TYPE) {

        // Each layer type selects one image id from the bundle, and NONE exits without a request.
        val imageId: String? = when (map_layer) {
            MapLayers.TYPE.VISIBLE -> bundle.visible
            MapLayers.TYPE.VITALITY -> bundle.vitality
            MapLayers.TYPE.VARIATIONS -> bundle.variations
            MapLayers.TYPE.NONE -> return
        }

        val aqCallback: AjaxCallback<Bitmap> = object : AjaxCallback<Bitmap>() {
            override fun callback(url: String?, bitmap: Bitmap?, status: AjaxStatus?) {
                if (bitmap == null) return
                // Drops stale responses: if the current image date changed while the download was
                // running, the bitmap is discarded.
                if (bundle.date != Preferences.images().getCurrentDate()) return

                drawBundleOverlay(bundle.bundle_id, bitmap)
            }
        }

        val imageUrl = KanisaClient.getServerIp(FieldSenseApplication.instance.applicationContext) +
                FieldSenseApplication.instance.applicationContext.getString(R.string.images_path) +
                "new/" + imageId

        aq.ajax(imageUrl, Bitmap::class.java, EXPIRE, aqCallback)
    }

    /**
     * Handles image overlays on the map.
     */
    private fun drawBundleOverlay(bundle_id: Long, bitmap: Bitmap) {
        // The callback carries only bundle_id, so the field is looked up again in FieldStore. If
        // no stored field matches, nothing is drawn.
        val field = FieldStore.instance.fields.firstOrNull {
            it.bundle == bundle_id.toInt()
        }

        field?.let { f ->
            val bitmapDescriptor = BitmapDescriptorFactory.fromBitmap(bitmap)

            // An existing overlay, such as a placeholder from drawFieldImage, is reused: its image
            // is replaced and it is made visible.
            if (isFieldOverlayOnMap(f)) {
                fieldOverlays[f.bundle]?.let {
                    it.setImage(bitmapDescriptor)
                    it.isVisible = true
                }
            } else {
                GroundOverlayOptions()
                        .positionFromBounds(f.bounds?.getLatLngBounds())
                        .visible(true)
                        .zIndex(OVERLAY_Z_INDEX)
                        .image(bitmapDescriptor)
                        .let {
                            googleMap.addGroundOverlay(it).apply {
                                tag = f.bundle
                                // f.bundle was matched against a non-null Int, so it cannot be
                                // null here, and the throw only satisfies the nullable type.
                                fieldOverlays[f.bundle ?: throw NullPointerException()] = this
                            }
                        }

            }
        }
    }

    interface ImageOverlayDrawerCallbacks {
        fun onImagesDrawn()

        fun onImagesFailed()
    }

    companion object {
        // How long downloaded images stay cached.
        private val EXPIRE = TimeUnit.MILLISECONDS.convert(7, TimeUnit.DAYS)

        /**
         * Higher than the polygon drawer's z-index of 1, so images are layered above the field
         * outlines.
         */
        private const val OVERLAY_Z_INDEX = 2F
    }
}
