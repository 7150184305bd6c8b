/*
 * Shows the user's fields as clickable GeoJSON polygons with labels on a hybrid Google map, and
 * forwards the fragment's lifecycle calls to the embedded MapView. onCreate fetches the ViewModel,
 * onCreateView requests the map, and onMapReady then sets up the camera, a single GeoJsonLayer,
 * the click listener, the display-level observer, the label renderer and the station marker before
 * it observes the sync state. The features and points maps mirror what sits on the layer under
 * keys like "polygon:<fieldId>" and "point:<fieldId>", so each field can be removed before it is
 * redrawn. gMap, layer, fieldTextRenderer and mapDisplayLevelUtil are assigned only in onMapReady,
 * so all drawing depends on that having run first.
 */
package com.ralderio.fieldsense.view.fragments.weather.fields

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.graphics.ColorUtils
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.lifecycle.lifecycleScope
import com.ralderio.fieldsense.R
import com.ralderio.fieldsense.logic.Permissions
import com.ralderio.fieldsense.model.enums.DisplayLevel
import com.ralderio.fieldsense.model.realm.Field
import com.ralderio.fieldsense.utils.CustomDialogButtonItem
import com.ralderio.fieldsense.utils.DialogHelper
import com.ralderio.fieldsense.utils.FieldTextRenderer
import com.ralderio.fieldsense.utils.MapDisplayLevelUtils
import com.ralderio.fieldsense.utils.PolygonUtils
import com.ralderio.fieldsense.view.utils.defaultLatLng
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.MapView
import com.google.android.gms.maps.MapsInitializer
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MarkerOptions
import com.google.maps.android.data.Feature
import com.google.maps.android.data.Layer
import com.google.maps.android.data.geojson.GeoJsonFeature
import com.google.maps.android.data.geojson.GeoJsonLayer
import com.google.maps.android.data.geojson.GeoJsonPolygon
import com.google.maps.android.data.geojson.GeoJsonPolygonStyle
import kotlinx.coroutines.async
import org.json.JSONObject

class ConnectFieldsFragment : Fragment() {
    /**
     * Nullable, so mapReady and onFieldClicked are simply skipped when no callback is set.
     */
    var connectFieldsFragmentCallback: ConnectFieldsFragmentCallback? = null
    internal lateinit var gMap: GoogleMap
    internal lateinit var fieldTextRenderer: FieldTextRenderer
    internal lateinit var mapDisplayLevelUtil: MapDisplayLevelUtils
    lateinit var viewModel: ConnectFieldsViewModel
    private var layer: GeoJsonLayer? = null
    /**
     * Label features on the layer, keyed "point:<fieldId>". removeFieldText reads and removes
     * them.
     */
    internal var points: MutableMap<String, GeoJsonFeature> = mutableMapOf()
    /**
     * Polygon features keyed "polygon:<fieldId>". The object is kept because
     * GeoJsonLayer.removeFeature needs the same feature instance that was added.
     */
    private var features: MutableMap<String, GeoJsonFeature> = mutableMapOf()

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        val root = inflater.inflate(R.layout.fragment_connect_fields, container, false)
        activity?.let {
            // Maps is initialized before the MapView is used. With no activity attached, the map
            // is never requested and onMapReady never runs.
            MapsInitializer.initialize(it)
            root.findViewById<MapView>(R.id.fields_map_view).let { mapView ->
                mapView.getMapAsync(ConnectFieldsFragmentSamIComGoogleAndroidGmsMapsOnMapReadyCallbackClosure0 { onMapReady(it!!) })
                mapView.onCreate(arguments)
            }
        }
        return root
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        activity?.let {
            // Scoped to the activity, so the same ViewModel instance is shared with anything else
            // that asks the same activity for it.
            viewModel =
                ViewModelProviders.of(it).get(ConnectFieldsViewModel::class.java)
        }
    }

    override fun onResume() {
        super.onResume()
        view!!.findViewById<MapView>(R.id.fields_map_view).onResume()
    }

    override fun onPause() {
        // The isAdded check avoids touching the view once the fragment is detached.
        if (isAdded) view!!.findViewById<MapView>(R.id.fields_map_view)?.onPause()
        super.onPause()
    }

    override fun onDestroyView() {
        view?.findViewById<MapView>(R.id.fields_map_view)?.onDestroy()
        super.onDestroyView()
    }

    override fun onDestroy() {
        // The observer was registered with observeForever, so it has to be removed by hand. The
        // isInitialized check covers the case where onMapReady never ran.
        if (::mapDisplayLevelUtil.isInitialized) mapDisplayLevelUtil.displayLevel.removeObserver(displayLevelObserver)
        super.onDestroy()
    }

    override fun onLowMemory() {
        super.onLowMemory()
        view?.findViewById<MapView>(R.id.fields_map_view)?.onLowMemory()
    }

    override fun onStart() {
        super.onStart()
        view!!.findViewById<MapView>(R.id.fields_map_view)?.onStart()
    }

    override fun onStop() {
        super.onStop()
        view!!.findViewById<MapView>(R.id.fields_map_view)?.onStop()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        view!!.findViewById<MapView>(R.id.fields_map_view)?.onSaveInstanceState(outState)
    }

    private fun onMapReady(map: GoogleMap) {
        activity?.let {
            map.mapType = GoogleMap.MAP_TYPE_HYBRID
            map.moveCamera(
                CameraUpdateFactory.newLatLngZoom(
                    defaultLatLng, 5f
                )
            )

            // Disables
            map.isTrafficEnabled = false
            map.isBuildingsEnabled = false
            map.isIndoorEnabled = false

            // Extra settings
            map.uiSettings.isCompassEnabled = false
            map.uiSettings.isMapToolbarEnabled = false
            map.uiSettings.isMyLocationButtonEnabled = true
            map.uiSettings.isRotateGesturesEnabled = false
            map.uiSettings.isTiltGesturesEnabled = false

            // Map loaded listener
            map.setOnMapLoadedCallback(object : GoogleMap.OnMapLoadedCallback {
                override fun onMapLoaded() {
                    // The map can finish loading after the fragment has left its activity, so
                    // nothing is reported then.
                    if (activity == null) return
                    connectFieldsFragmentCallback?.mapReady(map)
                }
            })

            // Activate user location
            if (Permissions.canUseGps(it)) {
                map.isMyLocationEnabled = true
            } else {
                Permissions.requestGPSPermissions(it)
            }
            this.gMap = map

            // Enable on click fields
            val layer = GeoJsonLayer(map, JSONObject())
            this.layer = layer
            layer.addLayerToMap()
            layer.setOnFeatureClickListener(object : Layer.OnFeatureClickListener {
                override fun onFeatureClick(feature: Feature?) {
                    if (activity == null) return
                    val field = viewModel.fields.value?.firstOrNull {
                        // Feature ids have the form "<kind>:<fieldId>". For example, "polygon:42"
                        // splits into ["polygon", "42"], which gives 42. A click with no matching
                        // field returns without doing anything.
                        it.fieldId == feature!!.id.split(":")[1].toLong()
                    } ?: return
                    viewModel.fieldClicked(field)
                    drawField(field)
                    connectFieldsFragmentCallback?.onFieldClicked()
                }
            })

            // Depending on the device display level, we might want to show or not text
            mapDisplayLevelUtil =
                MapDisplayLevelUtils(it, map)
            // observeForever is not bound to a lifecycle, which is why onDestroy removes this
            // observer.
            mapDisplayLevelUtil.displayLevel.observeForever(displayLevelObserver)

            // Initialize field name text renderer
            fieldTextRenderer = FieldTextRenderer(it)

            // Station
            addWeatherStationToMap()

            // Render polygons once the fields are synced
            viewModel.synced.observe(viewLifecycleOwner, Observer {
                // Each sync emission redraws every field. This does not duplicate features because
                // drawField removes a field's old polygon and label first.
                val fields = viewModel.fields.value.orEmpty()
                if (fields.isEmpty()) {
                    showNoFieldsFound()
                    return@Observer
                }
                fields.forEach { field ->
                    drawField(field)
                }
            })
        }
    }

    private fun showNoFieldsFound() {
        activity?.let {
            DialogHelper.showCustomDialog(it,
                it.getString(R.string.map__no_fields_found_title),
                it.getString(R.string.map__no_fields_found_description),
                positiveButton = CustomDialogButtonItem(it.getString(R.string.general__go_to_website),
                    R.color.primary,
                    ConnectFieldsFragmentShowNoFieldsFoundInlinedLetLambda1(it, this)),
                negativeButton = CustomDialogButtonItem(it.getString(R.string.general__exit),
                    R.color.red,
                    ConnectFieldsFragmentShowNoFieldsFoundClosure1x2(it)),
            )
        }
    }

    /**
     * Any display level change re-renders the label of every field. Nothing happens while the
     * fields list is null.
     */
    private val displayLevelObserver = object : Observer<DisplayLevel> {
        override fun onChanged(displayLevel: DisplayLevel?) {
            viewModel.fields.value?.forEach { field ->
                refreshFieldText(field)
            }
        }
    }

    private fun addWeatherStationToMap() {
        activity?.let {
            // Get weather station
            val stationLocation = viewModel.weatherStationLocation
            // A known station location gets a fixed marker and a zoom-10 camera, and the return
            // skips the last-known-location lookup. Otherwise the camera moves only if a device
            // location comes back non-null.
            if (stationLocation != null) {
                gMap.addMarker(MarkerOptions().position(stationLocation).draggable(false))
                gMap.moveCamera(CameraUpdateFactory.newLatLngZoom(stationLocation, 10f))
                return
            }

            viewModel.getLastKnownLocation(it) { location ->
                location ?: return@getLastKnownLocation
                gMap.moveCamera(
                    CameraUpdateFactory.newLatLngZoom(
                        LatLng(
                            location.latitude, location.longitude
                        ), 10f
                    )
                )
            }
        }
    }

    private fun removeField(field: Field) {
        removeFieldPolygon(field)
        removeFieldText(field)
    }

    private fun removeFieldText(field: Field) {
        // The key format must match the one used when the label feature was added, or the lookup
        // misses and nothing is removed.
        val fieldPointId = "point:${field.fieldId}"
        val point = points[fieldPointId] ?: return
        points.remove(fieldPointId)
        layer?.removeFeature(point)
    }

    private fun removeFieldPolygon(field: Field) {
        val polygonPointId = "polygon:${field.fieldId}"
        val feature = features[polygonPointId] ?: return
        features.remove(polygonPointId)
        layer?.removeFeature(feature)
    }

    /**
     * The old label is always removed first, and a new one is started only when the field lies
     * inside the visible bounds. Off-screen fields therefore end up with no label until the next
     * refresh.
     */
    private fun refreshFieldText(field: Field) {
        activity?.let {
            val layer = layer ?: return
            val map = gMap

            // Remove previous point
            removeFieldText(field)

            // Check if polygon is in map bounds
            val bounds = map.projection.visibleRegion.latLngBounds
            // The bounds come from the current camera projection, so this check reflects the
            // viewport at the moment of the call.
            if (!PolygonUtils.isFieldInRegion(field, bounds)) {
                return
            }

            // The label work runs in the view lifecycle scope, which cancels it when the view is
            // destroyed. The Deferred result is not awaited.
            viewLifecycleOwner.lifecycleScope.async(block = ConnectFieldsFragmentRefreshFieldTextClosure(this, field, it, layer))
        }
    }

    private fun drawField(field: Field) {
        // Removal comes first so that redrawing a field replaces its features instead of stacking
        // a second polygon and label on the layer.
        removeField(field)
        refreshFieldText(field)
        drawFieldPolygon(field)
    }

    private fun drawFieldPolygon(field: Field) {
        activity?.let {
            val layer = layer ?: return

            val key = "polygon:${field.fieldId}"
            // An alpha of 100 out of 255 makes the fill about 39% opaque, so the hybrid imagery
            // shows through.
            val alpha = 100
            val fillColor = it.getColor(R.color.md_green_500)
            val fillColorDrawable = ColorUtils.setAlphaComponent(fillColor, alpha)
            val strokeColor = it.getColor(R.color.md_yellow_A400)

            // Create polygon
            val polygon = field.polygon!!.getLatLngs()
            val polygonLayer = GeoJsonPolygon(listOf(polygon))
            val feature = GeoJsonFeature(polygonLayer, key, null, null)

            val polygonStyle = GeoJsonPolygonStyle()
            polygonStyle.fillColor = fillColorDrawable
            polygonStyle.strokeColor = strokeColor
            polygonStyle.strokeWidth = 4f

            // Fill color depends on selection and the device the field is linked to
            if (viewModel.getSelectedFields().value!![field.fieldId] != null) {
                polygonStyle.fillColor =
                    ColorUtils.setAlphaComponent(it.getColor(R.color.md_green_500), alpha)
            } else if (field.deviceId == null) {
                polygonStyle.fillColor =
                    ColorUtils.setAlphaComponent(it.getColor(R.color.md_red_900), alpha)
            } else if (field.deviceId == viewModel.weatherStation.id) {
                polygonStyle.fillColor =
                    ColorUtils.setAlphaComponent(it.getColor(R.color.md_red_900), alpha)
            } else {
                polygonStyle.fillColor =
                    ColorUtils.setAlphaComponent(it.getColor(R.color.gray_light), alpha)
            }
            feature.polygonStyle = polygonStyle

            // The feature is stored under its key so that removeFieldPolygon can later find the
            // exact instance to take off the layer.
            features[key] = feature
            layer.addFeature(feature)
        }
    }
}
