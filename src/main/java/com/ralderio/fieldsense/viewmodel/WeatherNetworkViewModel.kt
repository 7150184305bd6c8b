/*
 * Drives a map weather layer. It keeps the selected sensor (stored in Preferences), the zoom level
 * and padded map bounds, fetches a WeatherRegion through TychoClient, and publishes the region,
 * error, snapshot dates and snapshot index as LiveData. Map camera moves go through
 * handleMapViewChanges, which may update level and bounds and then debounce a fetch by 200 ms.
 * Each fetch stops the five-minute refresh timer while the request runs and restarts it in the
 * callback. initFusedLocationClient must run with a non-null activity before getLastKnownLocation
 * is called with GPS permission.
 */
package com.ralderio.fieldsense.viewmodel

import android.app.Activity
import android.app.Application
import android.content.Context
import android.location.Location
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import com.ralderio.fieldsense.R
import com.ralderio.fieldsense.logic.Permissions
import com.ralderio.fieldsense.model.weather.NetworkSensorType
import com.ralderio.fieldsense.model.weather.RegionBounds
import com.ralderio.fieldsense.model.weather.WeatherRegion
import com.ralderio.fieldsense.model.weather.WeatherRegionRain
import com.ralderio.fieldsense.model.weather.WeatherRegionTemporal
import com.ralderio.fieldsense.repository.persistence.preferences.Preferences
import com.ralderio.fieldsense.repository.service.TychoClient
import com.ralderio.fieldsense.view.utils.defaultLocation
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationServices
import com.google.android.gms.maps.GoogleMap
import com.jakewharton.retrofit2.adapter.rxjava2.HttpException
import io.reactivex.disposables.CompositeDisposable
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Timer
import java.util.TimeZone
import java.util.concurrent.TimeUnit
import kotlin.concurrent.timerTask
import org.joda.time.DateTime
import timber.log.Timber

class WeatherNetworkViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * Set only by initFusedLocationClient; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var fusedLocationClient: FusedLocationProviderClient
    var lastKnownUserLocation: Location? = null
    /**
     * Centre of the map camera, written by handleMapViewChanges; getLastKnownLocation prefers it
     * over the user location.
     */
    var lastKnownScreenLocation: Location? = null
    var mapInitialized = false
    /**
     * Zoom below 8 gives level 1, otherwise level 2 (see zoomChanged).
     */
    val zoomThreshold: Int = 8

    /**
     * Replaced after each cancel in stopRefreshTimer, because a cancelled java.util.Timer cannot
     * schedule new tasks.
     */
    private var refreshTimer: Timer = Timer()
    /**
     * Five minutes, i.e. 300000 ms.
     */
    private val refreshInterval: Long = TimeUnit.MILLISECONDS.convert(5, TimeUnit.MINUTES)
    private val disposables = CompositeDisposable()
    /**
     * Debounce timer for fetchWithTimer; only the latest scheduled fetch survives.
     */
    private var timer: Timer? = null
    /**
     * Set in onCleared and read by startRefreshTimer, which can run from timer or fetch callback
     * threads.
     */
    @Volatile
    private var cleared = false
    companion object {
        /**
         * The persisted sensor id is an index into this list, so its order must stay stable.
         */
        val sensors = listOf(
            NetworkSensorType.AIRTEMP_24h,
            NetworkSensorType.SOILTEMP_24h,
            NetworkSensorType.RAIN,
            NetworkSensorType.RAIN_ACC,
            NetworkSensorType.WIND_AVG
        )
    }

    /**
     * Updated only by the Preferences subscription in init; sensorType maps it through sensors.
     */
    private val selectedLayerIndex = MutableLiveData<Int>()
    val sensorType = Transformations.map(selectedLayerIndex) {
        sensors[it]
    }

    internal var weatherRegion = MutableLiveData<WeatherRegion?>().default_(null)
    internal var exception = MutableLiveData<Exception?>().default_(null)
    /**
     * Guard read and written by fetch; while true, further fetch calls are dropped, not queued.
     */
    internal var fetching: Boolean = false
    internal var currentSnapshotDates = MutableLiveData<List<DateTime>>().default_(emptyList())

    private val currentSnapshotIndex = MediatorLiveData<Int>()
    private val currentSnapshotDate = MediatorLiveData<DateTime>()

    /**
     * Sent with each request; changed only through setCurrentLevel.
     */
    private var currentLevel = 1
    /**
     * Null until the first setMapViewBounds; while null, getWeatherRegionForSensor requests
     * nothing.
     */
    private var regionBounds: RegionBounds? = null

    init {
        // An id out of range is written back as 0 and 0 is posted, so sensors[it] in sensorType
        // never goes out of bounds.
        disposables.add(Preferences.weather().getSelectedNetworkSensor().subscribe { sensorId: Int ->
            if (sensorId < sensors.size) {
                selectedLayerIndex.postValue(sensorId)
            } else {
                setSelectedLayerIndex(0)
                selectedLayerIndex.postValue(0)
            }
        })

        // Observe current snapshot dates and forward the latest
        // snapshot as current to the clients
        currentSnapshotDate.addSource(currentSnapshotDates) {
            // Only the first non-empty list picks a date, the latest one; later lists keep the
            // user's choice.
            if (it.isNotEmpty() && currentSnapshotDate.value == null) {
                currentSnapshotDate.postValue(it.last())
            }
        }
    }

    // MARK: - Auto Refresh Timer

    fun startRefreshTimer() {
        // Stops a fetch callback arriving after onCleared from restarting the periodic refresh.
        if (cleared) return
        // Setup timer to fetch data every refresh interval
        refreshTimer.scheduleAtFixedRate(timerTask {
            // Runs on the timer thread; the first run comes one full interval after scheduling.
            fetch()
        }, refreshInterval, refreshInterval)
    }

    fun stopRefreshTimer() {
        // Stop timer
        refreshTimer.cancel()
        // Cancel stops new runs; purge drops the cancelled tasks from the queue before the timer
        // is replaced.
        refreshTimer.purge()

        refreshTimer = Timer()
    }

    override fun onCleared() {
        super.onCleared()
        cleared = true
        disposables.clear()
        refreshTimer.cancel()
        timer?.cancel()
    }

    /**
     * Builds ascending snapshot dates ending at windowEnd, spaced by windowStepMinutes. Example:
     * end 12:00, step 10, window 60, three values: 12:00, then 11:50 and 11:40, then five more
     * down to 10:50, giving eight dates from 10:50 to 12:00. The count is timeArray.size +
     * depth/resolution - 1.
     */
    private fun createTime(weatherRegion: WeatherRegion?): ArrayList<DateTime> {
        val result = arrayListOf<DateTime>()

        val lastDate = weatherRegion?.windowEnd ?: return result

        val depth = weatherRegion.windowSizeMinutes ?: return result
        val resolution = weatherRegion.windowStepMinutes ?: return result
        // Uses the first cluster's median series for temporal regions or its max series for rain
        // regions; other types yield no dates.
        val timeArray = (weatherRegion as? WeatherRegionTemporal)?.clusters?.firstOrNull()?.median
            ?: (weatherRegion as? WeatherRegionRain)?.clusters?.firstOrNull()?.max ?: emptyList()

        if (timeArray.isEmpty()) {
            return result
        }

        // The window end itself is added first; the loops below start at 1 to compensate.

        val date = DateTime.parse(lastDate)

        val cal = Calendar.getInstance()
        cal.time = date.toDate()

        // Each date is formatted as UTC text and parsed again, so the results come from that text
        // form.
        val sdf = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'")
        sdf.timeZone = TimeZone.getTimeZone("UTC")
        result.add(DateTime.parse(sdf.format(cal.time)))

        // One date per value in the time array
        for (i in 1 until timeArray.size) {
            cal.add(Calendar.MINUTE, -resolution)
            result.add(DateTime.parse(sdf.format(cal.time)))
        }

        // Depth must be divisible by resolution
        for (i in 1 until depth / resolution) {
            cal.add(Calendar.MINUTE, -resolution)
            result.add(DateTime.parse(sdf.format(cal.time)))
        }

        // Dates were added newest first; reversing puts the oldest at index 0.
        result.reverse()

        return result
    }

    fun initFusedLocationClient(activity: Activity?) {
        activity?.let {
            fusedLocationClient = LocationServices.getFusedLocationProviderClient(it)
        }
    }

    /**
     * With reset, the index is cleared and the latest date is selected once the data arrives.
     */
    fun fetch(reset: Boolean = false) {
        // No sensor type yet means nothing can be requested, so the call does nothing.
        val type = sensorType.value ?: run {
            return
        }

        if (!fetching) {
            fetching = true
            if (reset) {
                currentSnapshotIndex.postValue(null)
            }
            // The periodic timer is stopped here and restarted in the callback, so a timed fetch
            // never overlaps a running one.
            stopRefreshTimer()
            getWeatherRegionForSensor(type) { region, e ->
                fetching = false
                startRefreshTimer()

                weatherRegion.postValue(region)
                exception.postValue(e)
                val sDate = createTime(region) // ascending order
                currentSnapshotDates.postValue(sDate)

                // The dates were just sent with postValue, which delivers later, so this is still
                // the date chosen before this fetch.
                var startDate = this.currentSnapshotDate.value
                if (reset && sDate.isNotEmpty()) {
                    startDate = sDate.last()
                }
                if (startDate != null) {

                    // Find the start date among the snapshot dates
                    for ((i, date) in sDate.withIndex()) {
                        if (date == startDate) {
                            // Reset future indexes...
                            val padding = when (type) {
                                // Both branches call getPadding, which picks the value from
                                // sensorType again.
                                NetworkSensorType.AIRTEMP_24h,
                                NetworkSensorType.SOILTEMP_24h -> { getPadding() }
                                else -> { getPadding() }
                            }

                            // Example: padding 14 and the date found at position 20 give index 6;
                            // a date in the first 14 positions posts no index.
                            val index = i - padding
                            if (index >= 0) {
                                currentSnapshotIndex.postValue(
                                    index
                                )
                            }
                            break
                        }
                    }
                }
            }
        }
    }

    /**
     * Each call cancels the pending fetch and schedules a new one 200 ms later, so a burst of
     * camera moves causes one fetch.
     */
    private fun fetchWithTimer() {

        try {
            // Initiate new snapshot to be fetched
            timer?.cancel()
            timer = Timer().also {
                it.schedule(timerTask {
                    fetch()
                }, 200)
            }
        } catch (e: Throwable) {
            Timber.wtf("e: $e")
        }
    }

    /**
     * Only persists the choice; selectedLayerIndex changes through the subscription in init.
     */
    fun setSelectedLayerIndex(index: Int) {
        Preferences.weather().saveSelectedNetworkSensor(index)
    }

    /**
     * position is checked against the first cluster's series and index against the date list; each
     * value is posted only if valid and different.
     */
    fun setCurrentSnapshotDate(index: Int, position: Int) {


        (weatherRegion.value as? WeatherRegionTemporal)?.let { region ->
            region.clusters.firstOrNull()?.let {
                if (position >= 0 && position < it.median.size &&
                    (currentSnapshotIndex.value == null || position != currentSnapshotIndex.value)
                ) {
                    currentSnapshotIndex.postValue(position)
                }
            }
        } ?: (weatherRegion.value as? WeatherRegionRain)?.let { rainRegion ->
            rainRegion.clusters.firstOrNull()?.let { result ->
                if (position >= 0 && position < result.max.size &&
                    (currentSnapshotIndex.value == null || position != currentSnapshotIndex.value)
                ) {
                    currentSnapshotIndex.postValue(position)
                }
            }
        }

        currentSnapshotDates.value?.let {
            if (index >= 0 && index < it.size) {
                val updatedSnapshotDate = it[index]
                if (updatedSnapshotDate != currentSnapshotDate.value) {
                    currentSnapshotDate.postValue(updatedSnapshotDate)
                }
            }
        }
    }

    fun getWeatherRegion(): LiveData<WeatherRegion?> {
        return weatherRegion
    }

    fun getCurrentSnapshotDates(): LiveData<List<DateTime>> {
        return currentSnapshotDates
    }

    fun getCurrentSnapshotIndex(): LiveData<Int> {
        return currentSnapshotIndex
    }

    fun getException(): LiveData<Exception?> {
        return exception
    }

    /**
     * Plain flag, not LiveData, so callers must poll it.
     */
    fun isLoading(): Boolean {
        return fetching
    }

    fun getSelectedLayerIndex(): LiveData<Int> {
        return selectedLayerIndex
    }

    /**
     * 24 for the two 24-hour temperature sensors, 14 for all others and when no sensor is set.
     */
    fun getPadding(): Int {
        return this.sensorType.value?.let {
            return when(it) {
                NetworkSensorType.AIRTEMP_24h,
                NetworkSensorType.SOILTEMP_24h -> {
                    24
                }
                else -> {
                    14
                }
            }
        } ?: 14
    }

    // MARK: - Layer widget methods

    private fun getWeatherRegionForSensor(
        sensor: NetworkSensorType?,
        callback: (WeatherRegion?,  Exception?) -> Unit
    ) {
        // Copied into a local so the null check holds for the request.
        val regionBounds = this.regionBounds

        if (sensor != null && regionBounds != null) {

            try {
                // Errors from the request arrive through the callback together with a null or
                // non-null region.
                TychoClient().getWeatherRegionForSensor(sensor, currentLevel, regionBounds) { region, exception ->
                    callback(region, exception)
                }
            } catch (e: Exception) {
                // A throw while starting the request is passed to the callback, so fetch still
                // clears fetching and restarts the timer.
                callback(null, e)
                e.printStackTrace()
            }
        } else {
            // fetch then posts a null region and null error and an empty date list.
            callback(null, null)
        }
    }

    fun handleMapViewChanges(googleMap: GoogleMap?) {
        if (googleMap == null) return

        // Save last known map position
        val location = Location("")
        location.latitude = googleMap.cameraPosition.target.latitude
        location.longitude = googleMap.cameraPosition.target.longitude
        lastKnownScreenLocation = location

        // Calculate if we need to fetch new data
        val zoomChanged = zoomChanged(googleMap.cameraPosition.zoom)
        val visibleRegionChanged = setMapViewBounds(googleMap, zoomChanged)

        if (zoomChanged || visibleRegionChanged) {
            // Use a debounce timer
            fetchWithTimer()
        }
    }

    /**
     * A recognised exception decides the message; any other or no exception falls through to the
     * empty-cluster check.
     */
    fun getErrorMessage(context: Context): String? {
        when (exception.value) {
            is HttpException -> {
                return when ((exception.value as HttpException).code()) {
                    // 401, 403 and 404 share the timeout message resource.
                    401,
                    403,
                    404 -> {
                        context.getString(R.string.error_network__timeout_connection_message)
                    }
                    502,
                    503,
                    500 -> {
                        context.getString(R.string.error_network__server_error_message)
                    }
                    else -> context.getString(R.string.error_network__unknown_error_message)
                }
            }
            is UnknownHostException -> {
                return context.getString(R.string.error_network__no_internet_connection_message)
            }
            is SocketTimeoutException -> {
                return context.getString(R.string.error_network__timeout_connection_message)
            }
            else -> {}
        }

        // Empty cluster
        return if (weatherRegion.value?.clusters?.isEmpty() == true) {
            context.getString(R.string.weather__no_stations_found_in_area)
        } else null

    }

    private fun zoomChanged(zoom: Float): Boolean {
        // Example: zoom 7.5 gives level 1, zoom 8 gives level 2.
        val level = when (zoom < zoomThreshold) {
            true -> 1
            else -> 2
        }
        return setCurrentLevel(level)
    }

    fun getZoomLevel(): Int {
        return currentLevel
    }

    private fun setCurrentLevel(newLevel: Int): Boolean {
        if (newLevel != currentLevel) {
            currentLevel = newLevel
            return true
        } else
            return false
    }

    /**
     * Stores bounds padded by half the visible span on each side. Example: visible north 10, south
     * 0, west 20, east 30 gives north 15, south -5, west 15, east 35.
     */
    private fun setMapViewBounds(googleMap: GoogleMap, forceSetRegion: Boolean = false): Boolean {
        val projection = googleMap.projection
        val visibleRegion = projection.visibleRegion
        val north = visibleRegion.farRight.latitude
        val south = visibleRegion.nearLeft.latitude
        val west = visibleRegion.nearLeft.longitude
        val east = visibleRegion.farRight.longitude
        val latitudeDiff = (north - south) / 2.0
        val longitudeDiff = (east - west) / 2.0

        val newBounds = RegionBounds(
            north + latitudeDiff,
            south - latitudeDiff,
            west - longitudeDiff,
            east + longitudeDiff
        )

        if (forceSetRegion) {
            this.regionBounds = newBounds
            return true
        } else {
            // The raw visible edges are checked against the stored padded bounds, so small pans
            // inside the padding fetch nothing.
            if (isRegionOutside(north, south, west, east)) {
                this.regionBounds = newBounds
                return true
            }
        }
        return false
    }

    private fun isRegionOutside(north: Double, south: Double, west: Double, east: Double): Boolean {
        val regionBounds = this.regionBounds

        return if (regionBounds != null) {
            // Compares plain latitude and longitude values.
            north > regionBounds.north || south < regionBounds.south || west < regionBounds.west || east > regionBounds.east
        } else true
    }

    fun getLastKnownLocation(context: Context?, completion: (Location?) -> Unit) {
        // A null context means completion is never called.
        if (context == null) return

        if (Permissions.canUseGps(context)) {
            // lastLocation may be null; it is stored either way, and the screen location is passed
            // on when there is one.
            fusedLocationClient.lastLocation.addOnSuccessListener {
                lastKnownUserLocation = it
                lastKnownScreenLocation?.let { screenLocation ->
                    completion.invoke(screenLocation)
                } ?: run {
                    completion.invoke(
                        lastKnownUserLocation
                    )
                }
            }
        } else {
            // Without GPS permission the stored locations are ignored and defaultLocation is used.
            completion.invoke(defaultLocation)
        }
    }

}
