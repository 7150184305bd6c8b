/*
 * Shows fields on a Google map as clustered markers and, when the renderer allows, as coloured
 * polygons. onCreate fetches the activity-scoped ClusterViewModel, and onViewCreated asks the
 * nested map fragment for the map. onMapReady configures the map and requests location, then waits
 * for tiles to load before wiring clustering and LiveData observers. setupClustering must run
 * before observe, because the observers use the lateinit renderer. The renderer gets this fragment
 * as its CustomClusterRendererCallback and calls back with camera-idle and field-drawing events,
 * which feed the view model's visibility flags.
 */
package com.ralderio.fieldsense.view.fragments

import android.content.pm.PackageManager
import android.graphics.Color
import android.location.Location
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.graphics.ColorUtils
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import com.afollestad.materialdialogs.MaterialDialog
import com.ralderio.fieldsense.R
import com.ralderio.fieldsense.logic.Permissions
import com.ralderio.fieldsense.logic.commands.MoveToFieldCommand
import com.ralderio.fieldsense.logic.managers.CameraManager
import com.ralderio.fieldsense.model.clustering.CustomClusterItem
import com.ralderio.fieldsense.model.clustering.CustomClusterRenderer
import com.ralderio.fieldsense.model.clustering.CustomClusterRendererCallback
import com.ralderio.fieldsense.model.realm.Field
import com.ralderio.fieldsense.repository.stores.AllocationStore
import com.ralderio.fieldsense.utils.CustomDialogButtonItem
import com.ralderio.fieldsense.utils.DialogHelper
import com.ralderio.fieldsense.view.activities.BaseActivity
import com.ralderio.fieldsense.view.utils.defaultLatLng
import com.ralderio.fieldsense.view.utils.defaultLocation
import com.ralderio.fieldsense.viewmodel.ClusterViewModel
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationServices
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.maps.android.clustering.ClusterManager

import java.util.Date

import timber.log.Timber

class ClusterMapFragment : Fragment(), CustomClusterRendererCallback {

    //services
    private var mFusedLocationClient: FusedLocationProviderClient? = null

    //resources
    internal lateinit var renderer: CustomClusterRenderer
    /**
     * Set only in setupClustering, after the map has loaded; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var clusterManager: ClusterManager<CustomClusterItem>
    /**
     * Assigned only when the host activity is a BaseActivity; with any other host every later
     * access throws.
     */
    internal lateinit var viewModel: ClusterViewModel
    internal var loader: MaterialDialog? = null

    //callbacks
    var clusterMapFragmentCallbacks: ClusterMapFragmentCallbacks? = null

    /**
     * Stays null until onMapReady runs; with no map fragment in the layout it stays null for good.
     */
    var map: GoogleMap? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        (activity as? BaseActivity)?.run {
            // Scoped to the activity, so the instance outlives this fragment's view and is shared
            // with anything else using the same activity.
            viewModel = ViewModelProviders.of(this, ClusterMapFragmentSpecialInlinedViewModelFactoryClosure(this)).get(ClusterViewModel::class.java)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_cluster_map, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The map lives in a child fragment, so it is looked up through childFragmentManager
        // rather than the activity's manager.
        val mapFragment = childFragmentManager?.findFragmentById(R.id.cluster_fragment_map) as? SupportMapFragment
        mapFragment?.getMapAsync(ClusterMapFragmentSamIComGoogleAndroidGmsMapsOnMapReadyCallbackClosure0(::onMapReady))
    }

    //clustering
    private fun setupClustering() {
        activity?.run {
            map?.let {
                clusterManager = ClusterManager(this, it)
                renderer = CustomClusterRenderer(this, it, clusterManager, 12f, this@ClusterMapFragment)
                renderer.minClusterSize = 5
                renderer.setAnimation(false)
                // ClusterManager re-clusters when the camera stops, and the renderer gets every
                // camera move.
                it.setOnCameraIdleListener(clusterManager)
                it.setOnCameraMoveListener(renderer)
                clusterManager.renderer = renderer
            }
        }
    }

    //map
    private fun requestLocationServices() {
        activity?.run {
            map?.let { ready ->
                try {
                    // When permission is missing, the request result arrives in
                    // onRequestPermissionsResult, which calls this method again to enable the
                    // location layer.
                    val hasPermission = Permissions.canUseGps(this)
                    if (hasPermission) {
                        ready.isMyLocationEnabled = true
                    } else {
                        Permissions.requestGPSPermissions(this)
                    }
                    // The fused client is created even without permission, so obtainLocation can
                    // still try it and fall back to defaultLocation on failure.
                    mFusedLocationClient = LocationServices.getFusedLocationProviderClient(this)
                } catch (e: SecurityException) { }
            }
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Only the first grant result is checked.
        if (requestCode == Permissions.REQUEST_USER_LOCATION && grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            requestLocationServices()
        }
    }

    //custom handlers
    private fun obtainLocation(onLocation: (Location) -> Unit) {
        // When mFusedLocationClient is null the whole chain evaluates to null, so the default
        // location is used at once. Otherwise the callback runs asynchronously, with a null
        // location or a failure both mapping to defaultLocation.
        if (mFusedLocationClient?.lastLocation?.addOnSuccessListener {
            if (it == null) {
                onLocation(defaultLocation)
            } else {
                onLocation(it)
            }
        }?.addOnFailureListener { onLocation(defaultLocation) } == null) {
            onLocation(defaultLocation)
        }
    }

    //observers
    private fun observe() {
        viewModel.shouldShowFields().observe(viewLifecycleOwner, Observer { if (!it) clearMap() })

        viewModel.shouldDisplayClustersAndFields().observe(viewLifecycleOwner, Observer { shouldDisplay ->
            renderer.displayItems = shouldDisplay
            // Moving to the current position leaves the view unchanged but fires the camera-idle
            // listener, so the cluster manager re-renders now that display is enabled.
            if (shouldDisplay) {
                val cameraPosition = map?.cameraPosition
                if (cameraPosition != null) {
                    map?.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition))
                }
            } else {
                clearMap()
            }
        })

        // The Date is taken once, when observation starts, and the closure keeps that same
        // instance for every emission.
        viewModel.getFields().observe(viewLifecycleOwner, ClusterMapFragmentObserveClosure3(this, Date()))
    }

    //observer lambdas
    internal fun showNoFieldsFound() {
        activity?.run {
            val title = getString(R.string.map__no_fields_found_title)
            val content = getString(R.string.map__no_fields_found_description)
            val first = CustomDialogButtonItem(getString(R.string.general__go_to_website), R.color.primary, ClusterMapFragmentShowNoFieldsFoundInlinedLetLambda1(this, this@ClusterMapFragment))
            val last = CustomDialogButtonItem(getString(R.string.general__exit), R.color.red, ClusterMapFragmentShowNoFieldsFoundClosure1x2(this))

            DialogHelper.showCustomDialog(this, title, message = content, positiveButton = first, negativeButton = last)
        }
    }

    private fun clearMap() {
        viewModel.fieldPolygonDrawer.clear()
    }

    internal fun createAndZoomToClusteredItems(fields: List<Field>) {
        // Only fields whose polygon has at least one point become items; the first vertex is both
        // the marker position and the bounds point.
        if (fields.isNotEmpty()) {
            val builder = LatLngBounds.Builder()
            val data = mutableListOf<CustomClusterItem>()

            fields.forEach { field ->
                field.polygon?.getLatLngs()?.firstOrNull()?.let { position ->
                    data.add(CustomClusterItem(field))
                    builder.include(position)
                }
            }

            // Clearing before adding replaces the previous set, so repeated emissions don't pile
            // up duplicate items.
            clusterManager.clearItems()
            clusterManager.addItems(data)

            try {
                // build() throws IllegalStateException when no point was included, for example
                // when every field lacks a polygon. The camera then keeps its position, and 150 is
                // the padding in pixels around the bounds.
                val cameraUpdate = CameraUpdateFactory.newLatLngBounds(builder.build(), 150)
                map?.moveCamera(cameraUpdate)
            } catch (ex: IllegalStateException) {
                Timber.d(ex)
            }

            // Forces clustering now instead of waiting for the next camera-idle event.
            clusterManager.cluster()
            map?.let {
                // Replaces any earlier marker-click listener on every call with a non-empty list.
                it.setOnMarkerClickListener(ClusterMapFragmentCreateAndZoomToClusteredItemsInlinedLetLambda1(it, this@ClusterMapFragment))
            }

        } else {
            if (activity != null) {
                // With no fields, centre on the device location, or the default one, at zoom 10.
                obtainLocation {
                    val position = LatLng(it.latitude, it.longitude)
                    map?.moveCamera(CameraUpdateFactory.newLatLngZoom(position, 10f))
                }
            }
        }
    }

    private fun onMapReady(googleMap: GoogleMap) {
        map = googleMap
        googleMap.mapType = GoogleMap.MAP_TYPE_HYBRID
        // Starting view at zoom 5 on the default point until data or location moves it.
        map?.moveCamera(CameraUpdateFactory.newLatLngZoom(defaultLatLng, 5f))
        val uiSettings = map?.uiSettings
        uiSettings?.isCompassEnabled = false
        uiSettings?.isRotateGesturesEnabled = false
        uiSettings?.isTiltGesturesEnabled = false
        uiSettings?.isMyLocationButtonEnabled = false
        requestLocationServices()
        // Setup waits for tiles to load. Fields are enabled first, then the loader is shown, then
        // clustering is set up before observe() because the observers touch the renderer.
        map?.setOnMapLoadedCallback {
            activity?.run {
                viewModel.apply {
                    setShouldShowFields(true)
                    // Non-null here, since map was assigned at the top of onMapReady.
                    clusterMapFragmentCallbacks?.mapReady(map!!)
                }
                loader = DialogHelper.showLoader(this, null, getString(R.string.general__preparing_map))
                setupClustering()
                observe()
            }
        }
        map?.setOnMapClickListener {
            val activity = activity ?: return@setOnMapClickListener
            if (activity is BaseActivity) {
                // tappedField yields the field under the tap or null; only a hit queues a camera
                // move and notifies the callback.
                viewModel.tappedField(it)?.let { field ->
                    CameraManager.getInstance().addCommand(MoveToFieldCommand(activity, map!!, field))
                    clusterMapFragmentCallbacks?.onFieldClicked(field)
                }
            }
        }
    }

    override fun onCameraIdle(isOverMax: Boolean) {
        // Forwards the renderer's flag unchanged; a false value makes the shouldShowFields
        // observer clear the drawn polygons.
        viewModel.setShouldShowFields(isOverMax)
    }

    override fun drawField(field: Field) {
        val googleMap = map ?: return
        // Both LiveData values are force-unwrapped, so this throws if either has not been set yet.
        if (!viewModel.shouldDisplayClustersAndFields().value!!) {
            return
        }
        if (viewModel.shouldShowFields().value!!) {
            viewModel.fieldPolygonDrawer.showField(field, googleMap)?.let {
                // Fill is green when an allocation table exists for this field id, red otherwise.
                // Alpha 75 of 255 is about 29% opacity.
                val table = AllocationStore.getInstance().allocationTables.firstOrNull { it.fieldId == field.fieldId }
                if (table != null) {
                    it.fillColor = ColorUtils.setAlphaComponent(Color.GREEN, 75)
                } else {
                    it.fillColor = ColorUtils.setAlphaComponent(Color.RED, 75)
                }
            }

        }
    }

    /**
     * Camera moves need no handling here.
     */
    override fun onCameraMove() { }
}
