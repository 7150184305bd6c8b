/*
 * Shows weather stations as custom bitmap markers on a Google map inside a MapView, using a
 * WeatherViewModel scoped to the host activity. The map is set up in two phases:
 * setAndInitializeMapView creates it the first time and sets a flag on the view model, and after
 * that onCreateView recreates it directly. onMapReady configures the map, stores gMap and only
 * then starts observing station data. Each successful station list replaces every marker with one
 * built from the sensors chosen in preferences, and marker clicks go to the host through
 * StationsFragmentCallbacks.
 */
package com.ralderio.fieldsense.view.fragments.weather.core

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.ralderio.fieldsense.R
import com.ralderio.fieldsense.logic.Permissions
import com.ralderio.fieldsense.model.enums.StationStatus
import com.ralderio.fieldsense.model.realm.Reading
import com.ralderio.fieldsense.model.realm.WeatherStation
import com.ralderio.fieldsense.model.weather.Sensor
import com.ralderio.fieldsense.model.weather.SensorDataType
import com.ralderio.fieldsense.repository.Status
import com.ralderio.fieldsense.repository.persistence.preferences.Preferences
import com.ralderio.fieldsense.repository.persistence.preferences.SettingsParser
import com.ralderio.fieldsense.repository.service.AnalyticsService
import com.ralderio.fieldsense.utils.CustomDialogButtonItem
import com.ralderio.fieldsense.utils.DialogHelper
import com.ralderio.fieldsense.utils.DisplayUtils
import com.ralderio.fieldsense.utils.DrawableUtils
import com.ralderio.fieldsense.utils.roundTo
import com.ralderio.fieldsense.view.utils.defaultLatLng
import com.ralderio.fieldsense.viewmodel.WeatherViewModel
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.MapView
import com.google.android.gms.maps.MapsInitializer
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import timber.log.Timber

class StationsMapFragment : Fragment() {
	/**
	 * Stays null until onMapReady runs, and every MapView lifecycle forward below is skipped while
	 * it is null.
	 */
	internal var gMap: GoogleMap? = null
	internal var mListener: StationsFragmentCallbacks? = null
	/**
	 * Starts true and is cleared by fitMapToDevices after it fits a non-empty list, so the camera
	 * is fitted once unless setShouldFit(true) is called again.
	 */
	internal var shouldFit: Boolean = true

	internal lateinit var viewModel: WeatherViewModel
	/**
	 * Lets showDevice skip stations that already have a marker, and lets the click listener find a
	 * station by its marker; key lookups use WeatherStation's equals and hashCode.
	 */
	private val stationMarkers = HashMap<WeatherStation, Marker>()

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		// Asking for the view model through the activity gives every fragment of the same activity
		// the same instance; with no activity, the Exception below is thrown.
		val vm = activity?.let { ViewModelProviders.of(it).get(WeatherViewModel::class.java) }
		vm?.let {
			viewModel = it
			it.initFusedLocationClient(activity!!)
		} ?: throw Exception("Invalid Activity")
	}

	override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
		val view = inflater.inflate(R.layout.fragment_stations, container, false)

		// mapInitialized lives on the activity-scoped view model and outlasts this view, so a
		// recreated view rebuilds the map here; the first creation waits for
		// setAndInitializeMapView.
		if(viewModel.mapInitialized){
			val mapView = view.findViewById<MapView>(R.id.stations_map_view)
			mapView.onCreate(savedInstanceState)
			mapView.getMapAsync(this::onMapReady)
		}

		return view
	}

	override fun onResume() {
		super.onResume()
		AnalyticsService.instance.logScreenEvent(javaClass.simpleName, javaClass.simpleName)

		if(!this.isAdded) return

		if(viewModel.mapInitialized && gMap != null) {
			view?.findViewById<MapView>(R.id.stations_map_view)?.onResume()

			// Fresh data reaches the map through the observer registered in observe(), not through
			// a return value.
			viewModel.syncData()
		}
	}

	override fun onPause() {
		if(this.isAdded) {
			if (viewModel.mapInitialized && gMap != null) {
				view?.findViewById<MapView>(R.id.stations_map_view)?.onPause()

				// The markers are dropped on pause, and showDevices ignores updates until the
				// fragment is resumed, so they are redrawn on the first successful emission after
				// resume.
				removeWeatherStationMarkers()
			}
		}

		super.onPause()
	}

	override fun onDestroyView() {
		if(viewModel.mapInitialized && gMap != null) {
			view?.findViewById<MapView>(R.id.stations_map_view)?.onDestroy()
		}
		super.onDestroyView()
	}

	override fun onDestroy() {
		removeObserve()
		super.onDestroy()
	}

	override fun onStart() {
		super.onStart()
		if(viewModel.mapInitialized && gMap != null) view?.findViewById<MapView>(R.id.stations_map_view)?.onStart()
	}

	override fun onLowMemory() {
		super.onLowMemory()
		if(viewModel.mapInitialized && gMap != null) view?.findViewById<MapView>(R.id.stations_map_view)?.onLowMemory()
	}

	override fun onStop() {
		super.onStop()
		if(viewModel.mapInitialized && gMap != null) view?.findViewById<MapView>(R.id.stations_map_view)?.onStop()
	}

	override fun onSaveInstanceState(outState: Bundle) {
		super.onSaveInstanceState(outState)
		if(viewModel.mapInitialized && gMap != null) view?.findViewById<MapView>(R.id.stations_map_view)?.onSaveInstanceState(outState)
	}

	override fun onAttach(context: Context) {
		super.onAttach(context)
		if (context is StationsFragmentCallbacks) {
			mListener = context
		} else {
			throw RuntimeException(context.toString() + " must implement StationsFragmentCallbacks")
		}
	}

	override fun onDetach() {
		mListener = null
		super.onDetach()
	}

	/**
	 * Throws if called before the view exists, because of view!!. Does nothing if viewModel is not
	 * set yet or the map was already initialized. The flag is set before the async callback fires,
	 * so a second call cannot start another getMapAsync.
	 */
	fun setAndInitializeMapView() {
		if (::viewModel.isInitialized) {
			if (!viewModel.mapInitialized) {
				val mapView = view!!.findViewById<MapView>(R.id.stations_map_view)
				mapView.onCreate(null)
				mapView.getMapAsync(this::onMapReady)

				viewModel.mapInitialized = true
			}
		}
	}

	/**
	 * The activity, not the view lifecycle, is passed as owner despite the lambda name. Only
	 * SUCCESS emissions are drawn, and `data!!` throws if one arrives with null data.
	 */
	private fun observe() {
		this.activity?.let { viewLifecycleOwner ->
			viewModel.getWeatherStations().observe(viewLifecycleOwner, Observer {
				when (it.status) {
					Status.SUCCESS -> {
						this.showDevices(it.data!!, shouldFit)
					}
					else -> {
						//nothing
					}
				}
			})
		}
	}

	/**
	 * Removes every observer of this LiveData that was registered with the activity as owner.
	 */
	private fun removeObserve() {
		this.activity?.let { viewLifecycleOwner ->
			viewModel.getWeatherStations().removeObservers(viewLifecycleOwner)
		}
	}

	/**
	 * The result follows the order of Sensor.getAllSensors(), not the order stored in preferences.
	 */
	private fun getSelectedSensors(): List<Sensor> {
		val selected: MutableList<Sensor> = arrayListOf<Sensor>()
		val selectedSensors = Preferences.weather().getSelectedSensors()

		Sensor.getAllSensors().forEach {
			if (selectedSensors.contains(it.sensorDataType)) {
				selected.add(it)
			}
		}

		return selected
	}

	/**
	 * Returns positions in Sensor.getAllSensors(), which match the order of the items in
	 * showSensorDialog. For example, if only the second and fourth sensors are selected, this
	 * returns [1, 3].
	 */
	private fun getSelectedSensorsIndex(): List<Int> {
		val selected: MutableList<Int> = arrayListOf<Int>()
		val selectedSensors = Preferences.weather().getSelectedSensors()

		Sensor.getAllSensors().forEachIndexed { index, it ->
			if (selectedSensors.contains(it.sensorDataType)) {
				selected.add(index)
			}
		}

		return selected
	}

	/**
	 * Each index must be valid for Sensor.getAllSensors(), or the lookup throws.
	 */
	private fun getSelectedSensorsDataTypeFromIndex(selections: List<Int>): List<SensorDataType> {
		val selected: MutableList<SensorDataType> = arrayListOf<SensorDataType>()
		val allSensors = Sensor.getAllSensors()

		selections.forEach {
			selected.add(allSensors[it].sensorDataType)
		}

		return selected
	}

	fun showSensorDialog(activity: Activity) {
		val availableSensors = Sensor.getAllSensors().map { this.getString(it.labelStringRes) }
		val dialogTitle = activity.getString(R.string.general__select_sensors)
		val selectedSensors = getSelectedSensorsIndex().toIntArray()
		val okButton = CustomDialogButtonItem(activity.getString(R.string.general__apply), ContextCompat.getColor(activity, R.color.weather_primary))
		val cancelButton = CustomDialogButtonItem(activity.getString(R.string.general__cancel), ContextCompat.getColor(activity, R.color.md_grey_500))

		// On apply, the chosen indexes are saved as data types, and the last station list held by
		// the LiveData is redrawn at once without waiting for new data.
		DialogHelper.showCustomMultipleChoiceDialog(activity, dialogTitle, null, availableSensors, selectedSensors, okButton, cancelButton) { _, which, _ ->
			Preferences.weather().saveSelectedSensors(getSelectedSensorsDataTypeFromIndex(which.toList()))

			viewModel.getWeatherStations().value?.data?.let {
				showDevices(it, shouldFit)
			}
		}
	}

	/**
	 * The log line records whether the callback ran on the main thread. The camera starts at
	 * defaultLatLng with zoom 5, and the 50dp bottom padding moves the map's controls and centre
	 * up.
	 */
	private fun onMapReady(googleMap: GoogleMap) {
		Timber.wtf("onMapReady: ${Looper.myLooper() == Looper.getMainLooper()}")
		activity?.let { activity ->
			googleMap.mapType = GoogleMap.MAP_TYPE_HYBRID
			googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(defaultLatLng, 5f))
			googleMap.setPadding(0, 0, 0, DisplayUtils.dpToPx(activity, 50f))
			googleMap.isTrafficEnabled = false
			googleMap.isBuildingsEnabled = false
			googleMap.isIndoorEnabled = false
			googleMap.uiSettings.isMyLocationButtonEnabled = true
			googleMap.uiSettings.isRotateGesturesEnabled = false
			googleMap.uiSettings.isTiltGesturesEnabled = false
			googleMap.setOnMyLocationButtonClickListener(
				StationsMapFragmentOnMapReadyInlinedLetLambda1(activity, this@StationsMapFragment, googleMap)
			)

			// Without GPS permission, a permission request is started and the my-location layer
			// stays off for this map instance.
			if (Permissions.canUseGps(activity))
				@Suppress("MissingPermission")
				googleMap.isMyLocationEnabled = true
			else
				Permissions.requestGPSPermissions(activity)

			// gMap must be set before observe() runs, because showDevices returns early while it
			// is null.
			gMap = googleMap

			MapsInitializer.initialize(activity)

			// The MapView is resumed here because onResume skipped the forward while gMap was
			// still null.
			view?.findViewById<MapView>(R.id.stations_map_view)?.onResume()

			setupMarkerInteraction()
			observe()
		}
	}

	/**
	 * One station is centred at zoom 13, and several are framed with 150px padding. Stations
	 * without coordinates are left out, so with 3 stations of which 1 has no position the bounds
	 * cover 2. If none has a position, builder.build() throws IllegalStateException, which is
	 * caught and logged.
	 */
	private fun fitMapToDevices(weatherStations: List<WeatherStation>) {
		if (weatherStations.isNotEmpty()) {
			shouldFit = false
			if (weatherStations.size == 1) {
				weatherStations[0].getLatLngForStation()?.let {
					try {
						gMap?.let {gMap ->
							gMap.moveCamera(CameraUpdateFactory.newLatLngZoom(it, 13f))
						}
					} catch (e: IllegalStateException) {
						Timber.d(e)
					}
				}
			} else {
				val builder = LatLngBounds.Builder()
				for (weatherStation in weatherStations) {
					weatherStation.getLatLngForStation()?.let { builder.include(it) }
				}
				try {
					val cu = CameraUpdateFactory.newLatLngBounds(builder.build(), 150)
					gMap?.let {gMap ->
						gMap.moveCamera(cu)
					}
				} catch (e: IllegalStateException) {
					Timber.d(e)
				}
			}
		} else {
			// With no stations, the camera moves at once to defaultLatLng at zoom 10, and then to
			// the last known location when the async callback returns one. shouldFit stays true in
			// this case.
			activity?.let {
				viewModel.getLastKnownLocation(it) { location ->
					location?.let {
						gMap?.let {gMap ->
							gMap.moveCamera(CameraUpdateFactory.newLatLngZoom(
								LatLng(location.latitude, location.longitude), 10f)
							)
						}
					}
				}
			}
			gMap?.let {gMap ->
				gMap.moveCamera(CameraUpdateFactory.newLatLngZoom(defaultLatLng, 10f))
			}
		}
	}

	/**
	 * The reverse map is rebuilt on every click. Returning true consumes the click, so the map's
	 * default centring and info window do not happen; markers not in stationMarkers are ignored.
	 */
	private fun setupMarkerInteraction() {
		gMap?.let {gMap ->
			gMap.setOnMarkerClickListener { marker ->
				stationMarkers.entries.associate { (k, v) -> v to k }[marker]?.let {station ->
					mListener?.onWeatherStationMarkerClicked(marker, station)
				}

				true
			}
		}
	}

	/**
	 * Every condition must hold or the update is dropped. Stations still INITIALIZING get no
	 * marker and do not take part in fitting.
	 */
	private fun showDevices(weatherStations: List<WeatherStation>, fitMap: Boolean) {
		if(!this.isAdded) return
		if(!this.isVisible) return
		if(!this.isResumed) return
		if(gMap == null) return

		removeWeatherStationMarkers()
		val filteredWeatherStations = weatherStations.filter { it.status != StationStatus.INITIALIZING }
		filteredWeatherStations.forEach { showDevice(it) }
		if (fitMap) fitMapToDevices(filteredWeatherStations)
	}

	private fun removeWeatherStationMarkers() {
		stationMarkers.values.forEach { it.remove() }
		stationMarkers.clear()
	}

	/**
	 * Stations without coordinates get no marker. The marker view is inflated without a parent, so
	 * it is measured with an UNSPECIFIED spec and laid out at 0,0 by hand before it is turned into
	 * a bitmap.
	 */
	private fun showDevice(weatherStation: WeatherStation) {
		if(!this.isAdded) return

		weatherStation.getLatLngForStation()?.let {latLngForStation ->
			if (stationMarkers.containsKey(weatherStation)) return

			var marker: Marker? = null

			val layout: LinearLayout = layoutInflater.inflate(R.layout.weather_map_marker_view, null, false) as LinearLayout
			layout.findViewById<TextView>(R.id.station_name_label).text = SettingsParser().getWeatherStationAlias(weatherStation.label)
			layout.findViewById<LinearLayout>(R.id.weather_marker_item_holder).removeAllViews()

			context?.let {ctx ->
				getSelectedSensors().forEach {
					// return@forEach skips only the current sensor row, not the whole marker.
					if(!this.isAdded) return@forEach
					val item: LinearLayout = layoutInflater.inflate(R.layout.weather_map_marker_item, layout.findViewById<LinearLayout>(R.id.weather_marker_item_holder), false) as LinearLayout
					layout.findViewById<LinearLayout>(R.id.weather_marker_item_holder).addView(item)

					// Precipitation reads the rainfall field directly, and other types go through
					// Reading.getSensorProperty. With no current reading the value is null.
					val sensorValue = when(it.sensorDataType) {
						SensorDataType.PRECIPITATION -> weatherStation.current?.rainfall
						else -> weatherStation.current?.let { it2 -> Reading.getSensorProperty(it.sensorDataType).get(it2) }
					}
					// "-" stays when the value is null or NaN. Otherwise it is rounded to the
					// sensor's numberOfDigits.
					item.findViewById<TextView>(R.id.weather_marker_item_value).text = "-"
					if (sensorValue != null) {
						if(!sensorValue.isNaN()){
							item.findViewById<TextView>(R.id.weather_marker_item_value).text = sensorValue.roundTo(it.numberOfDigits)
						}
					}

					val color = ContextCompat.getColor(ctx, it.colorRes)
					val unit = getString(it.unitStringRes)
					val icon = ContextCompat.getDrawable(ctx, it.iconDrawableRes)

					item.findViewById<View>(R.id.weather_marker_item_color_bar).setBackgroundColor(color)
					item.findViewById<TextView>(R.id.weather_marker_item_unit).text = unit
					item.findViewById<ImageView>(R.id.weather_marker_item_icon).setImageDrawable(icon)
				}

				val spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
				layout.measure(spec, spec)
				layout.layout(0, 0, layout.measuredWidth, layout.measuredHeight)

				val bitmap = DrawableUtils.bitmapFromView(layout)
				// If the bitmap is null, the station gets no marker and stays out of
				// stationMarkers.
				if (bitmap != null) {
					try {
						gMap?.let {gMap ->
							marker = gMap.addMarker(MarkerOptions()
								.position(latLngForStation)
								.draggable(false)
								.icon(BitmapDescriptorFactory.fromBitmap(bitmap))
							)
						}

						marker?.let { notNullMarker ->
							notNullMarker.showInfoWindow()
							// A station is recorded only after addMarker returns a marker. If an
							// exception is caught, it stays unrecorded and is retried on the next
							// redraw.
							stationMarkers[weatherStation] = notNullMarker
						}
					} catch (e: Exception) {
						e.printStackTrace()
					}
				}
			}
		}
	}

	/**
	 * Pass true to make the next redraw fit the camera to the stations again.
	 */
	fun setShouldFit(shouldFit: Boolean) {
		this.shouldFit = shouldFit
	}

	/**
	 * The host activity must implement this; onAttach throws otherwise.
	 */
	interface StationsFragmentCallbacks {
		fun onWeatherStationMarkerClicked(marker: Marker, weatherStation: WeatherStation)
	}

	companion object {
		fun newInstance(): StationsMapFragment {
			return StationsMapFragment()
		}
	}
}
