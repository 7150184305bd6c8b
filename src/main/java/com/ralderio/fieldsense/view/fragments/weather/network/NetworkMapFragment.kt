/*
 * Shows weather-network clusters as markers on a Google map, using a WeatherNetworkViewModel
 * shared through the host WeatherActivity. The MapView is set up only once the view model's
 * mapInitialized flag is true, either in onCreateView when a previous view already initialised it
 * or later through setAndInitializeMapView. Every lifecycle callback forwards to the MapView under
 * that same flag. When the map is ready it is configured, listeners are attached and the LiveData
 * observers are registered. A region change then rebuilds all markers, while a slider index change
 * only swaps markers whose temporal value changed; the bottom bar grows to show a time slider for
 * temporal sensors and an error banner slides in and out.
 */
package com.ralderio.fieldsense.view.fragments.weather.network

import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import com.ralderio.fieldsense.R
import com.ralderio.fieldsense.logic.Permissions
import com.ralderio.fieldsense.logic.weather.MarkerHolder
import com.ralderio.fieldsense.model.weather.NetworkSensorType
import com.ralderio.fieldsense.model.weather.WeatherCluster
import com.ralderio.fieldsense.model.weather.WeatherClusterRain
import com.ralderio.fieldsense.model.weather.WeatherClusterTemporal
import com.ralderio.fieldsense.model.weather.WeatherClusterValue
import com.ralderio.fieldsense.repository.service.AnalyticsService
import com.ralderio.fieldsense.utils.DisplayUtils
import com.ralderio.fieldsense.view.activities.weather.CustomBarViewInterface
import com.ralderio.fieldsense.view.activities.weather.WeatherActivity
import com.ralderio.fieldsense.view.utils.boldFont
import com.ralderio.fieldsense.view.utils.defaultLatLng
import com.ralderio.fieldsense.view.views.CustomBarView
import com.ralderio.fieldsense.viewmodel.WeatherNetworkViewModel
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.MapView
import com.google.android.gms.maps.MapsInitializer
import com.google.android.gms.maps.model.LatLng
import kotlin.math.min

class NetworkMapFragment : Fragment(), CustomBarViewInterface {

    /**
     * Null until onMapReady stores the map; marker methods return early while it is null.
     */
    private var gMap: GoogleMap? = null
    private var weatherNetworkLayerDialog: WeatherNetworkLayerDialog? = null
    /**
     * Created together with the fragment and attached to the bottom bar by updateBottomBar;
     * toggleBottomSheet does nothing while it is not added.
     */
    private var sliderFragment: TimeSlideFragment = TimeSlideFragment()

    lateinit var viewModel: WeatherNetworkViewModel

    /**
     * Assigned just before getMapAsync, so it already exists by the time onMapReady leads to
     * showClusters.
     */
    private lateinit var markerFactory: MarkerFactory

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The view model is taken from the activity's provider, so it outlives this fragment's
        // view and keeps mapInitialized across view recreation; a host that is not a
        // WeatherActivity leaves it unassigned.
        val activity = activity as? WeatherActivity ?: return
        viewModel = ViewModelProviders.of(activity).get(WeatherNetworkViewModel::class.java)
        viewModel.initFusedLocationClient(activity)
        weatherNetworkLayerDialog = WeatherNetworkLayerDialog(this)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.fragment_network, container, false)
        // On a recreated view the map was already initialised before, so the new MapView gets
        // onCreate with the saved state here; on first creation this waits for
        // setAndInitializeMapView.
        if (viewModel.mapInitialized)
            activity?.let {
                markerFactory = MarkerFactory(it)
                val mapView = view.findViewById<MapView>(R.id.network_map_view)
                mapView.onCreate(savedInstanceState)
                mapView.getMapAsync { onMapReady(it) }
            }
        return view
    }

    override fun onResume() {
        super.onResume()
        AnalyticsService.instance.logScreenEvent(
            javaClass.simpleName,
            javaClass.simpleName
        )
        // The screen event is logged before this check, so it is sent even when the fragment is no
        // longer added.
        if (!isAdded) return
        (activity as? WeatherActivity)?.let {
            it.updateBottomBar()
            it.enableCenterButton(true)
        }
        // MapView needs its lifecycle calls forwarded, but only after its onCreate has run, which
        // the mapInitialized flag tracks.
        if (viewModel.mapInitialized) requireView().findViewById<MapView>(R.id.network_map_view)?.onResume()
        viewModel.fetch()
        // The refresh timer runs only between onResume and onPause, which stops it.
        viewModel.startRefreshTimer()
    }

    override fun onPause() {
        if (isAdded) {
            // The map is paused and the refresh timer stopped before the fragment's own pause.
            if (viewModel.mapInitialized) requireView().findViewById<MapView>(R.id.network_map_view)?.onPause()
            viewModel.stopRefreshTimer()
        }
        super.onPause()
    }

    override fun onDestroyView() {
        // view may already be null here, hence the safe call instead of requireView.
        if (viewModel.mapInitialized) view?.findViewById<MapView>(R.id.network_map_view)?.onDestroy()
        super.onDestroyView()
    }

    override fun onStart() {
        super.onStart()
        if (viewModel.mapInitialized) requireView().findViewById<MapView>(R.id.network_map_view)?.onStart()
    }

    override fun onLowMemory() {
        super.onLowMemory()
        if (viewModel.mapInitialized) view?.findViewById<MapView>(R.id.network_map_view)?.onLowMemory()
    }

    override fun onStop() {
        super.onStop()
        if (viewModel.mapInitialized) requireView().findViewById<MapView>(R.id.network_map_view)?.onStop()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        if (viewModel.mapInitialized) view?.findViewById<MapView>(R.id.network_map_view)
            ?.onSaveInstanceState(outState)
    }

    /**
     * The isInitialized guard covers onCreate having returned early. The flag is set right after
     * getMapAsync, before the map is ready, so a second call returns at the next check instead of
     * creating the map twice. requireView means this must run after onCreateView.
     */
    fun setAndInitializeMapView() {
        if (!this::viewModel.isInitialized) return
        if (viewModel.mapInitialized) return
        activity?.let {
            val mapView = requireView().findViewById<MapView>(R.id.network_map_view)
            markerFactory = MarkerFactory(it)
            mapView.onCreate(null)
            mapView.getMapAsync { onMapReady(it) }
            viewModel.mapInitialized = true
        }
    }

    private fun observe() {
        // A sensor change forces a fetch; the resulting region then arrives through the observer
        // below.
        viewModel.sensorType.observe(this) { viewModel.fetch(true) }
        viewModel.weatherRegion.observe(this) {
            if (it != null) {
                toggleBottomSheet()
                showMarkers(it.clusters)
            } else showMarkers(listOf())
        }
        viewModel.getCurrentSnapshotIndex().observe(this) { index ->
            viewModel.weatherRegion.value?.let { updateMarkers(it.clusters, index) }
        }
        viewModel.exception.observe(this) { toggleBottomSheet() }
    }

    private fun isTemporalSensorSelected(): Boolean {
        // With no selected layer, index 0 is used; only RAIN, AIRTEMP_24h and SOILTEMP_24h count
        // as temporal, matching the indexed cases in showClusters.
        val activeSensor = WeatherNetworkViewModel.sensors[viewModel.getSelectedLayerIndex().value ?: 0]
        return (activeSensor == NetworkSensorType.RAIN || activeSensor == NetworkSensorType.AIRTEMP_24h || activeSensor == NetworkSensorType.SOILTEMP_24h)
    }

    private fun toggleBottomSheet() {
        val activity = (activity as? WeatherActivity) ?: return
        if (!sliderFragment.isAdded) return
        val temporalSensorSelected = isTemporalSensorSelected()
        val errorShown = viewModel.exception.value != null
        val bottomBar = activity.findViewById<CustomBarView>(R.id.bottomBar)
        // Temporal sensor and no error: the bar grows to 100 and shows the slider. Otherwise it
        // shrinks to 50 and the callback handles the rest.
        if (temporalSensorSelected && !errorShown) {
            bottomBar.showBottomContainerView(true)
            bottomBar.animateHeight(100)
        } else {
            bottomBar.animateHeight(50, callback = toggleBottomSheetCallback(bottomBar))
        }
        setupErrorView()
    }

    private fun setupErrorView() {
        val activity = activity ?: return
        val errorMessage = viewModel.getErrorMessage(activity)
        // A message runs the error runnable on the UI thread; no message hides the banner.
        errorMessage?.let { activity.runOnUiThread(setupErrorViewRunnable(it, activity, this)) }
            ?: activity.runOnUiThread { toggleBottomError(false) }
    }

    internal fun toggleBottomError(show: Boolean) {
        val context = activity?: return
        val view = view?: return
        val errorView = view.findViewById<RelativeLayout>(R.id.network_error_container)?:return
        (errorView.layoutParams as? ViewGroup.MarginLayoutParams)?.let { params ->
            val destValue = if (show) DisplayUtils.dpToPx(context, 0f) else DisplayUtils.dpToPx(context, -50f)
            // Already at the target margin, so repeated calls do not restart the one-second
            // animation.
            if (params.topMargin == destValue) return
            val animation = toggleBottomErrorAnimation(params,destValue, errorView).apply { duration = 1000 }
            errorView.startAnimation(animation)
        }
    }

    internal fun setErrorMessage(message:String){
        view?.let { it.findViewById<TextView>(R.id.network_error_textview)?.apply {
            typeface = boldFont
            text = message

        } }
    }


    private fun onMapReady(map: GoogleMap) {
        val activity = activity ?: return
        with(map) {
            mapType = GoogleMap.MAP_TYPE_HYBRID
            moveCamera(CameraUpdateFactory.newLatLngZoom(defaultLatLng, 5f))
            // The 50 dp bottom padding matches the collapsed bottom bar height, keeping map
            // controls above it.
            setPadding(0, 0, 0, DisplayUtils.dpToPx(activity, 50f))
            isTrafficEnabled = false
            isBuildingsEnabled = false
            isIndoorEnabled = false
            uiSettings.isMyLocationButtonEnabled = true
            uiSettings.isRotateGesturesEnabled = false
            uiSettings.isTiltGesturesEnabled = false
            // Returning true consumes the click, so the default my-location handling never runs;
            // with no last known location the button does nothing.
            setOnMyLocationButtonClickListener {
                viewModel.lastKnownUserLocation?.let {
                    moveCamera(
                        CameraUpdateFactory.newLatLngZoom(
                            LatLng(
                                it.latitude,
                                it.longitude
                            ), viewModel.zoomThreshold.toFloat()
                        )
                    )
                }; true
            }
            // Without GPS permission the location layer stays off and permission is requested
            // instead.
            if (Permissions.canUseGps(activity)) isMyLocationEnabled = true else Permissions.requestGPSPermissions(
                activity
            )
        }

        // gMap must be stored before the setup calls below, which all read it.
        gMap = map
        MapsInitializer.initialize(activity)
        requireView().findViewById<MapView>(R.id.network_map_view).onResume()
        setupMapListeners()
        setupMarkerInteraction()
        setupMap()
        // Observers are registered only here, so region updates reach showMarkers only after the
        // map exists.
        observe()
        showHelp()
    }

    /**
     * Schedules the help of the weather activity to be shown after a short delay
     */
    private fun showHelp(){
        (activity as? WeatherActivity)?.let { activity ->
            Handler().postDelayed(showHelpRunnable(activity), 500)
        }

    }

    private fun setupMarkerInteraction() {
        gMap?.setOnMarkerClickListener(markerClickListener(gMap, this))
    }

    private fun setupMapListeners() {
        gMap?.setOnCameraIdleListener { viewModel.handleMapViewChanges(gMap) }
    }

    private fun setupMap() {
        // With no known location the camera stays at defaultLatLng, zoom 5; otherwise it moves to
        // zoom 7 and the view model gets the new visible area.
        viewModel.getLastKnownLocation(activity) {
            it?.let {
                gMap!!.moveCamera(CameraUpdateFactory.newLatLngZoom(LatLng(it.latitude, it.longitude), 7f))
                viewModel.handleMapViewChanges(gMap)
            }
        }
    }

    private fun showMarkers(clusters: List<WeatherCluster>) {
        if (!isAdded || !isVisible) return
        if (viewModel.isLoading()) return
        gMap ?: return
        // clear() removes every marker from the map and the holder map is emptied, so showClusters
        // finds no previous holder and builds every marker again.
        gMap?.clear()
        markerFactory.googleMap = gMap
        markerFactory.markers.clear()

        showClusters(clusters)
    }


    /**
     * Unlike showMarkers, the map is not cleared, so showClusters can keep markers whose value is
     * unchanged.
     */
    private fun updateMarkers(clusters: List<WeatherCluster>, index: Int?) {
        if (!isAdded || !isVisible) return
        if (viewModel.isLoading()) return
        gMap ?: return
        showClusters(clusters, index)

    }

    /**
     * Updates, adds or removes markers on the googlemaps object
     *
     * It loops through the current set of weather clusters to grab the location and the relevant value depending on which layer is selected.
     * For non-temporal layers a new marker holder is created for every cluster with a location.
     * For temporal layers a marker is only recreated when its value at the given index changed, otherwise the existing marker is kept.
     * Markers that are not carried over into the new set are removed from the map.
     *
     * @param weatherClusters current set of weather clusters
     * @param index the index of the temporal slider
     */
    private fun showClusters(weatherClusters: List<WeatherCluster>, index: Int? = null) {
        if (!isAdded) return
        activity ?: return
        context ?: return
        val sensorType = viewModel.sensorType.value ?: return
        // New holder map keyed by cluster; lookups and removals in the old map rely on
        // WeatherCluster's equals and hashCode.
        val markers = mutableMapOf<WeatherCluster, MarkerHolder?>()
        weatherClusters.forEach { weatherCluster ->
            val location = weatherCluster.location ?: return@forEach
            when (sensorType) {
                // WIND_AVG and RAIN_ACC always get a new holder.
                NetworkSensorType.WIND_AVG -> markers[weatherCluster] = markerFactory.createSingleClusterHolder(
                        weatherCluster, sensorType, location, getClusterValue(weatherCluster))
                NetworkSensorType.RAIN_ACC -> markers[weatherCluster] = markerFactory.createSingleClusterHolder(
                        weatherCluster, sensorType, location, getAccumulatedMax(weatherCluster))
                NetworkSensorType.RAIN -> {
                    // A reused holder is removed from the old map so the cleanup below does not
                    // delete its marker.
                    if (shouldUpdateRain(weatherCluster, index)) markers[weatherCluster] = markerFactory.createSingleClusterHolder(
                        weatherCluster, sensorType, location, getRainValue(weatherCluster, index)) else markerFactory.markers.remove(weatherCluster)?.let {
                        markers[weatherCluster] = it
                    }
                }
                NetworkSensorType.AIRTEMP_24h, NetworkSensorType.SOILTEMP_24h -> if (shouldUpdate(weatherCluster,index)) markers[weatherCluster] =
                    markerFactory.createSingleClusterHolder(weatherCluster, sensorType, location, getTemporalMedian(weatherCluster, index)) else markerFactory.markers.remove(
                    weatherCluster
                )?.let {
                    markers[weatherCluster] = it
                }
            }
        }
        // Whatever is left in the old map was not carried over. Example: old {A, B, C}, clusters A
        // unchanged, B changed, new D: A moves over, B and D get new markers, and old B and C are
        // removed here.
        markerFactory.markers.values.forEach { it?.marker?.remove() }
        markerFactory.markers = markers
    }

    private fun getRainValue(weatherCluster: WeatherCluster, index: Int?): Float? {
        return (weatherCluster as? WeatherClusterRain)?.let {
            // With no slider index, the last entry of max is used; non-rain clusters give null.
            if(index!=null) it.max[index] else it.max.last()
        }
    }

    private fun getTemporalMedian(weatherCluster: WeatherCluster, index: Int?): Float? {
        return (weatherCluster as? WeatherClusterTemporal)?.let {
            // The index is clamped to the last element: with 24 medians, index 30 reads
            // median[23].
            if(index!=null) it.median[min(index, it.median.size - 1)] else it.median.last()
        }
    }

    private fun getAccumulatedMax(weatherCluster: WeatherCluster): Float? =
        (weatherCluster as? WeatherClusterRain)?.accumulatedMax

    private fun getClusterValue(weatherCluster: WeatherCluster): Float? =
        (weatherCluster as? WeatherClusterValue)?.value

    /**
     * True when there is no index (full rebuild) or the cluster is not temporal. Otherwise the
     * stored holder value is compared with the clamped median: stored 12.5 and median 12.5 gives
     * false, so the marker is kept.
     */
    private fun shouldUpdate(weatherCluster: WeatherCluster, index: Int?): Boolean =
        index?.let { (weatherCluster as? WeatherClusterTemporal)?.let { temporalCluster ->
            val valueIndex = min(index, temporalCluster.median.size - 1)
            markerFactory.markers[temporalCluster]?.value != temporalCluster.median[valueIndex] } }
            ?:true

    /**
     * Same rule as shouldUpdate, applied to the rain cluster's max series.
     */
    private fun shouldUpdateRain(weatherCluster: WeatherCluster, index: Int?): Boolean =
        index?.let { (weatherCluster as? WeatherClusterRain)?.let { rain ->
            val valueIndex = min(index, rain.max.size - 1)
            markerFactory.markers[rain]?.value != rain.max[valueIndex]
        } }?:true

    override fun updateBottomBar(customBarView: CustomBarView) {
        val activity = activity as? WeatherActivity ?: return
        customBarView.clearSideContainers()
        customBarView.showCenterButton(showCenterButton = true, active = false)
        // This attaches the slider fragment that toggleBottomSheet checks with isAdded.
        activity.findViewById<CustomBarView>(R.id.bottomBar).addFragmentToBottomContainer(activity, sliderFragment)

    }

    override fun centerButtonClicked() {
        // Event logging and the dialog only happen when the dialog was created in onCreate.
        weatherNetworkLayerDialog?.let {
            AnalyticsService.instance.logEvent("WNLayerSelector")
            it.showDialog()
        }
    }

    companion object {
        fun newInstance() = NetworkMapFragment()
    }

}
