/*
 * Shows fields on a Google map for scouting, as clustered markers, polygons, image overlays and
 * notes, all driven by the activity's shared ScoutingViewModel. onViewCreated adds a child
 * SupportMapFragment, and its async callback runs onMapReady, which sets up the map and waits for
 * the map-loaded callback. That callback creates the cluster manager, the notes tool and the
 * LiveData observers, in that order. shouldShowFields is the shared switch: the renderer callbacks
 * and zoomToBounds set it, and showImages, drawField and the click listeners read it.
 * createAndZoomToClusteredItems needs setupClustering to have run first, because clusterManager is
 * lateinit.
 */
package com.ralderio.fieldsense.view.fragments.scouting

import android.content.pm.PackageManager
import android.location.Location
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import com.afollestad.materialdialogs.MaterialDialog
import com.ralderio.fieldsense.FieldSenseApplication
import com.ralderio.fieldsense.R
import com.ralderio.fieldsense.logic.Permissions
import com.ralderio.fieldsense.logic.drawing.NoteDrawerTool
import com.ralderio.fieldsense.logic.fields.FieldPolygonDrawer
import com.ralderio.fieldsense.logic.images.ImageOverlayDrawer
import com.ralderio.fieldsense.logic.managers.ScaleManager
import com.ralderio.fieldsense.model.clustering.CustomClusterItem
import com.ralderio.fieldsense.model.clustering.CustomClusterRenderer
import com.ralderio.fieldsense.model.clustering.CustomClusterRendererCallback
import com.ralderio.fieldsense.model.realm.Field
import com.ralderio.fieldsense.repository.stores.FieldStore
import com.ralderio.fieldsense.utils.CustomDialogButtonItem
import com.ralderio.fieldsense.utils.DialogHelper
import com.ralderio.fieldsense.view.utils.defaultLatLng
import com.ralderio.fieldsense.view.utils.defaultLocation
import com.ralderio.fieldsense.viewmodel.ScoutingViewModel
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.maps.android.clustering.Cluster
import com.google.maps.android.clustering.ClusterManager

import java.util.Date

import timber.log.Timber

/**
 * Receives image overlay results through ImageOverlayDrawerCallbacks, cluster clicks through
 * OnClusterClickListener, and drawField and camera events through CustomClusterRendererCallback.
 */
class MapFragment : Fragment(), ImageOverlayDrawer.ImageOverlayDrawerCallbacks, ClusterManager.OnClusterClickListener<CustomClusterItem>, CustomClusterRendererCallback {

    /**
     * Holds the drawn field polygons; clearMap removes them.
     */
    private val fieldPolygonDrawer = FieldPolygonDrawer()
    private var mapFragment: SupportMapFragment? = null
    internal lateinit var viewModel: ScoutingViewModel

    internal lateinit var scaleManager: ScaleManager
    /**
     * Assigned in onMapReady; reading it earlier throws UninitializedPropertyAccessException.
     */
    lateinit var map: GoogleMap
        internal set
    internal lateinit var imageOverlayDrawer: ImageOverlayDrawer
    internal lateinit var clusterManager: ClusterManager<CustomClusterItem>
    var noteDrawerTool: NoteDrawerTool? = null
    var mapFragmentCallbacks: MapFragmentCallbacks? = null

    /**
     * Built from the first vertex of each field in createAndZoomToClusteredItems; while null,
     * zoomToBounds does nothing.
     */
    private var bounds: LatLngBounds? = null

    var loader: MaterialDialog? = null

    /**
     * Set true once the map has loaded and is never reset here.
     */
    internal var mapReady = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)

        // Scoped to the activity, so every fragment of that activity shares this view model;
        // throws if the fragment is not attached.
        viewModel = activity?.let { ViewModelProviders.of(it).get(ScoutingViewModel::class.java) }
                ?: throw Exception("Invalid Activity")
    }

    /**
     * While null, obtainLocation falls back to defaultLocation at once.
     */
    var mFusedLocationClient: FusedLocationProviderClient? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
            inflater.inflate(R.layout.fragment_map, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val root = view.findViewById<ConstraintLayout>(R.id.map_fragment_root)
        root.isEnabled = false

        val transaction = childFragmentManager.beginTransaction()
        mapFragment = SupportMapFragment.newInstance().also {
            transaction.add(R.id.map_fragment_container, it)
            transaction.addToBackStack(null)
            transaction.commit()
            // The map is ready only asynchronously, so every use of map starts from onMapReady.
            it.getMapAsync { onMapReady(it) }
        }
    }

    private fun onMapReady(googleMap: GoogleMap) {
        map = googleMap
        // Ties the scale to the ndvi_scale view; the image type observer updates it later.
        scaleManager = ScaleManager.init(FieldSenseApplication.instance.applicationContext, view!!.findViewById(R.id.ndvi_scale))

        map.mapType = GoogleMap.MAP_TYPE_HYBRID
        // Starts over defaultLatLng at zoom 5 until field bounds or a device location move the
        // camera.
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(defaultLatLng, 5f))
        imageOverlayDrawer = ImageOverlayDrawer(map, this)

        with(map.uiSettings) {
            isCompassEnabled = false
            isRotateGesturesEnabled = false
            isTiltGesturesEnabled = false
            isMyLocationButtonEnabled = false
        }

        // Must come after map is assigned, because requestLocationServices reads it.
        requestLocationServices()

        // Runs after the tiles render. noteDrawerTool is created before observe(), so observers
        // that fire at once with the current LiveData values already find it.
        map.setOnMapLoadedCallback {
            val activity = activity ?: return@setOnMapLoadedCallback
            mapFragmentCallbacks?.onMapLoaded()
            loader = DialogHelper.showLoader(activity, null, getString(R.string.general__preparing_map))

            mapReady = true

            setupClustering()
            setupNotesFeature()
            observe()

            // Uses !!, so shouldShowFields must already hold a value.
            mapFragmentCallbacks?.isShowingFields(viewModel.shouldShowFields().value!!)
        }
    }

    /**
     * Calls completion with defaultLocation when there is no client, when the last location is
     * null, or when the lookup fails; otherwise it passes the real location.
     */
    private fun obtainLocation(completion: (location: Location) -> Unit) {
        if (mFusedLocationClient?.lastLocation?.addOnSuccessListener {
                    it?.let { location ->
                        completion(location)
                    } ?: completion(defaultLocation)
                }?.addOnFailureListener { completion(defaultLocation) } == null) {
            completion(defaultLocation)
        }
    }

    private fun showImages() {
        // Overlays are drawn only while fields are shown; the bundles and type may be null and are
        // passed as they are.
        if (viewModel.shouldShowFields().value!!) {
            imageOverlayDrawer.drawImageBundles(viewModel.getImageBundles().value, viewModel.getImageType().value)
        }
    }

    /**
     * Removes polygons, notes and image overlays but leaves the cluster markers.
     */
    private fun clearMap() {
        fieldPolygonDrawer.clear()
        noteDrawerTool?.clear()
        imageOverlayDrawer.clearImages()
    }

    private fun observe() {
        with(viewModel) {

            // Redraws the images, then rebuilds the notes for each overlay key by finding the
            // first field whose bundle equals that key.
            getImageBundles().observe(this@MapFragment, Observer {
                showImages()
                noteDrawerTool?.clear()

                imageOverlayDrawer.fieldOverlays.keys().iterator().forEach {
                    FieldStore.instance.fields.firstOrNull { f -> f.bundle == it }?.let { field ->
                        noteDrawerTool?.showNotes(field.fieldId, getShowNotes().value!!)
                    }
                }
            })

            getImageType().observe(this@MapFragment, Observer {
                // The scale changes before the redraw, so it matches the new image type.
                scaleManager.setType(it)
                showImages()
            })

            shouldShowFields().observe(this@MapFragment, Observer {
                mapFragmentCallbacks?.isShowingFields(it)
                // Hiding fields clears the map; showing them again does not redraw here.
                if (!it) clearMap()
            })

            // Captured once when the observers are registered and handed to the fields observer.
            val date = Date()
            getFields().observe(this@MapFragment, MapFragmentObserveClosure4(this@MapFragment, date))

            getShowNotes().observe(this@MapFragment, Observer {
                noteDrawerTool?.showAll(it)
            })

        }
    }

    internal fun showNoFieldsFound() {
        // Shows nothing if the fragment is detached.
        val activity = activity ?: return
        DialogHelper.showCustomDialog(activity,
                title = activity.getString(R.string.map__no_fields_found_title),
                positiveButton = CustomDialogButtonItem(activity.getString(R.string.general__go_to_website), R.color.primary, MapFragmentShowNoFieldsFoundInlinedLetLambda1(activity, this)),
                negativeButton = CustomDialogButtonItem(activity.getString(R.string.general__exit), ContextCompat.getColor(activity, R.color.red), MapFragmentShowNoFieldsFoundClosure1x2(activity)),
                message = activity.getString(R.string.map__no_fields_found_description))
    }


    private fun setupClustering() {
        val context = activity ?: return
        // Must exist before createAndZoomToClusteredItems or zoomToBounds runs.
        clusterManager = ClusterManager(context, map)

        val renderer = CustomClusterRenderer(context, map, clusterManager, 12f, this)
        with(renderer) {
            // Groups smaller than 5 items are drawn as single markers, not as a cluster.
            minClusterSize = 5
            setAnimation(false)
        }

        // Camera idle triggers re-clustering; camera moves go to the renderer.
        map.setOnCameraIdleListener(clusterManager)
        map.setOnCameraMoveListener(renderer)

        clusterManager.renderer = renderer
    }

    /**
     * Adds one cluster item for each field whose polygon has at least one point. For example, with
     * 3 fields and one lacking a polygon, 2 items are added and the bounds cover their first
     * vertices. An empty list instead centres on the device location at zoom 10.
     */
    internal fun createAndZoomToClusteredItems(fields: List<Field>) {
        if (fields.isNotEmpty()) {
            // Creating the bounds
            val builder = LatLngBounds.builder()
            val items = mutableListOf<CustomClusterItem>()

            fields.forEach {
                it.polygon?.getLatLngs()?.let { latLngs ->
                    latLngs.firstOrNull()?.let { latLng ->
                        items.add(CustomClusterItem(it))
                        builder.include(latLng)
                    }
                }
            }

            // Replaces the old items, so observing the same list twice does not duplicate markers.
            clusterManager.clearItems()
            clusterManager.addItems(items)

            try {
                // build() throws IllegalStateException when no point was included, such as when no
                // field has a polygon; bounds then keeps its previous value and the camera stays
                // put.
                bounds = builder.build()
                // With reset true, the renderer is reset and fields are hidden until the renderer
                // reports the camera over its threshold.
                zoomToBounds(150, true)
            } catch (e: IllegalStateException) {
                Timber.d(e)
            }

            clusterManager.cluster()

            map.setOnMarkerClickListener {
                // In note mode, which needs fields shown and notes on, marker taps go to the notes
                // tool.
                if (viewModel.shouldShowFields().value!! && viewModel.getShowNotes().value!!) {
                    noteDrawerTool?.onMarkerClicked(it)
                    return@setOnMarkerClickListener true
                }

                // Otherwise it zooms two levels toward the marker; for example, at zoom 19 with a
                // maximum of 20 the target is 21, so the tap is consumed without moving. Returning
                // true stops the map's default marker handling.
                val zoom = map.cameraPosition.zoom + 2f
                if (zoom > map.maxZoomLevel) return@setOnMarkerClickListener true

                val lat = it.position.latitude
                val lng = it.position.longitude
                map.animateCamera(CameraUpdateFactory.newLatLngZoom(LatLng(lat, lng), zoom), 500, null)

                return@setOnMarkerClickListener true
            }

            map.setOnPolygonClickListener {
                // Polygon taps matter only in note mode.
                if (viewModel.shouldShowFields().value!! && viewModel.getShowNotes().value!!) {
                    noteDrawerTool?.onPolygonClicked(it)
                }
            }

        }else if (activity != null) {
            // Used only when the fragment is still attached, since obtainLocation is called only
            // then.
            obtainLocation { location ->
                map.moveCamera(CameraUpdateFactory.newLatLngZoom(LatLng(location.latitude, location.longitude), 10f))
            }
        }
    }

    fun zoomToBounds(padding: Int, reset: Boolean) {
        // padding is in pixels around the bounds; the call does nothing before bounds is built.
        bounds?.let {
            val cameraUpdate = CameraUpdateFactory.newLatLngBounds(it, padding)
            map.moveCamera(cameraUpdate)
            if (reset) {
                (clusterManager.renderer as? CustomClusterRenderer)?.reset()
                viewModel.setShouldShowFields(false)
            }
        }
    }

    private fun setupNotesFeature() {
        // noteDrawerTool is created only if the activity has scouting_add_fab; otherwise it stays
        // null and every note call is skipped by ?.
        activity?.let { act ->
            act.findViewById<FloatingActionButton>(R.id.scouting_add_fab)?.let { fab ->
                fab.hide()
                fab.setOnClickListener(MapFragmentSetupNotesFeatureListenerClosure(this))

                // The cast throws ClassCastException if the host is not an AppCompatActivity.
                noteDrawerTool = NoteDrawerTool.init(map, activity as AppCompatActivity, fab, MapFragmentSetupNotesFeatureClosure(this))
            }
        }
    }

    /***********************************
     * OVERRIDES
     ***********************************/

    override fun onImagesDrawn() {
        // A finished image draw is reported through the same onMapLoaded callback as the map load.
        mapFragmentCallbacks?.onMapLoaded()
    }

    override fun onImagesFailed() {
        mapFragmentCallbacks?.onMapFailedToDraw()
    }

    private fun requestLocationServices() {
        val map = this.map
        activity?.let { activity ->
            try {
                // Enables the my-location layer only with permission; otherwise it asks, and
                // onRequestPermissionsResult tries again. A SecurityException is ignored.
                if (Permissions.canUseGps(activity)) {
                    map.isMyLocationEnabled = true
                } else {
                    Permissions.requestGPSPermissions(activity)
                }
            } catch (se: SecurityException) {
            }
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        when (requestCode) {
            Permissions.REQUEST_USER_LOCATION -> {
                // Only the first grant result is checked.
                if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    requestLocationServices()
                }
                return
            }
        }
    }

    fun onHomeClicked(): Boolean {
        // True only when a notes tool exists and its reset returns true.
        return noteDrawerTool?.reset() == true
    }


    /***********************************
     * INTERFACE CALLBACK
     ***********************************/

    override fun drawField(field: Field) {
        // Draws only while fields are shown; the image and notes are added only when the polygon
        // was created.
        if (viewModel.shouldShowFields().value!!) {
            val polygon = fieldPolygonDrawer.showField(field, map)
            if (polygon != null) {
                imageOverlayDrawer.drawFieldImage(field, viewModel.getImageBundles().value, viewModel.getImageType().value)
                noteDrawerTool?.showNotes(field.fieldId, viewModel.getShowNotes().value!!)
            }
        }
    }

    override fun onCameraIdle(isOverMax: Boolean) {
        // The renderer reports whether the camera is past its threshold, and that value becomes
        // the show-fields flag.
        viewModel.setShouldShowFields(isOverMax)
    }

    override fun onCameraMove() {
    }

    override fun onClusterClick(cluster: Cluster<CustomClusterItem>?): Boolean {
        // Marks every cluster click as handled.
        return true
    }

    companion object {
        val TAG = MapFragment::class.java.simpleName

        /**
         * The callbacks are kept only in this property; every use goes through ?., so a null value
         * is tolerated.
         */
        fun newInstance(mapFragmentCallbacks: MapFragmentCallbacks) = MapFragment().apply {
            this.mapFragmentCallbacks = mapFragmentCallbacks
        }
    }

}
