/*
 * Holds the state of an allocation map screen: option toggles, the selected field, the allocation
 * overlay and bitmap, the user's position and a smoothed compass bearing. Position fixes arrive
 * from a LocationTracker through onLocationChanged, which refreshes the magnetic declination and
 * posts the coordinate. Rotation-vector sensor events feed declination-corrected azimuths into a
 * ten-entry queue, and getBearing reduces that queue to one angle. Callers run useCompass after
 * changing a toggle so the sensor listener is registered or removed. Showing clusters and fields
 * is handed to a ClusterViewModel scoped to the activity.
 */
package com.ralderio.fieldsense.viewmodel

import android.content.Context
import android.graphics.Bitmap
import android.hardware.GeomagneticField
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import android.location.Location

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelProviders

import com.ralderio.fieldsense.FieldSenseApplication
import com.ralderio.fieldsense.R
import com.ralderio.fieldsense.logic.vrm.LocationTracker
import com.ralderio.fieldsense.logic.vrm.Mapper
import com.ralderio.fieldsense.model.allocation.AllocationTask
import com.ralderio.fieldsense.model.realm.Field
import com.ralderio.fieldsense.view.activities.BaseActivity
import com.google.android.gms.maps.LocationSource
import com.google.android.gms.maps.model.GroundOverlay
import com.google.android.gms.maps.model.LatLng
import com.google.common.collect.EvictingQueue

class AllocationViewModel(
        val activity: BaseActivity) : ViewModel(), ClusterViewModelInterface, LocationSource.OnLocationChangedListener, SensorEventListener {

    /**
     * Scoped to the activity's ViewModelStore, so the factory runs only when no ClusterViewModel
     * exists there yet; otherwise the existing instance in VRM state is shared.
     */
    override var viewModel: ClusterViewModel = ViewModelProviders
            .of(activity, object : ViewModelProvider.Factory {
                override fun <T : ViewModel?> create(aClass: Class<T>): T =
                        ClusterViewModel(this@AllocationViewModel.activity, ClusterViewModelState.VRM) as T
            }).get(ClusterViewModel::class.java)

    private val selectedField: MutableLiveData<Field> = MutableLiveData<Field>().default(null)
    private val northAlwaysUp: MutableLiveData<Boolean> = MutableLiveData<Boolean>().default(false)
    private val trackPath: MutableLiveData<Boolean> = MutableLiveData<Boolean>().default(false)
    private val followPosition: MutableLiveData<Boolean> = MutableLiveData<Boolean>().default(false)
    private val myLocation: MutableLiveData<LatLng> = MutableLiveData<LatLng>().default(null)
    private val toastErrorMessage: MutableLiveData<String> = MutableLiveData<String>().default(null)

    var allocationTask: AllocationTask? = null
    var mapper: Mapper? = null
    private var allocationOverlay: MutableLiveData<GroundOverlay> = MutableLiveData<GroundOverlay>().default(null)
    private var allocationBitmap: MutableLiveData<Bitmap> = MutableLiveData<Bitmap>().default(null)
    /**
     * Each zoom call moves by this step, and the result is clamped to the range 0 to maxZoom.
     */
    private val ZOOM_STEP = 0.2f
    private var maxZoom = 20f


    var locationTracker: LocationTracker

    /**
     * Reused for every sensor event; a 16-element buffer is one of the sizes
     * getRotationMatrixFromVector accepts.
     */
    private val mRotationMatrix = FloatArray(16)
    /**
     * Keeps the latest ten azimuths in degrees; adding an eleventh drops the oldest, which smooths
     * the bearing.
     */
    private val runningAverage = EvictingQueue.create<Float>(10)
    private val sensorManager: SensorManager
    /**
     * Records whether a rotation-vector sensor exists; startCompassReadings looks the sensor up
     * again rather than reading this flag.
     */
    private var useCompass = false

    /**
     * In degrees; stays 0 until the first location fix, so early bearings are relative to magnetic
     * north.
     */
    private var mDeclination: Float = 0.toFloat()

    init {
        sensorManager = FieldSenseApplication.getInstance().getSystemService(Context.SENSOR_SERVICE) as SensorManager
        useCompass = sensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR) != null
        locationTracker = LocationTracker(activity)

        // Routes fixes to onLocationChanged; onCleared deactivates the tracker when the ViewModel
        // is discarded.
        locationTracker.addListener(this)
    }

    override fun onCleared() {
        locationTracker.deactivate()

        super.onCleared()
    }

    fun northAlwaysUp(): LiveData<Boolean> = northAlwaysUp

    fun toggleNorthAlwaysUp() {
        northAlwaysUp.postValue(!northAlwaysUp.value!!)
    }

    fun trackPath(): LiveData<Boolean> = trackPath

    fun toggleTrackPath() {
        trackPath.postValue(!trackPath.value!!)
    }

    fun followPosition(): LiveData<Boolean> = followPosition

    fun toggleFollowPosition() {
        followPosition.postValue(!followPosition.value!!)

        followPosition.value
    }

    fun resetOptions() {
        northAlwaysUp.postValue(false)
        trackPath.postValue(false)
        followPosition.postValue(false)
    }

    fun getSelectedField(): LiveData<Field> = selectedField

    fun getMyLocation(): LiveData<LatLng>? {
        return myLocation
    }

    fun getToastErrorMessage(): LiveData<String>? {
        return toastErrorMessage
    }

    fun getAllocationOverlay(): LiveData<GroundOverlay> = allocationOverlay

    fun setAllocationOverlay(groundOverlay: GroundOverlay?) {
        // Takes the current overlay off the map before the new one is published, so a replaced
        // overlay is not left drawn.
        allocationOverlay.value?.remove()
        allocationOverlay.postValue(groundOverlay)
    }

    fun getAllocationBitmap(): LiveData<Bitmap> = allocationBitmap

    fun setAllocationBitmap(bitmap: Bitmap?) {
        allocationBitmap.postValue(bitmap)
    }

    fun setSelectedField(field: Field?) {
        selectedField.postValue(field)
    }

    /**
     * Example: zoom(true, 19.9) gives 20.1, which is above maxZoom, so 20 is returned; zoom(false,
     * 0.1) gives -0.1 and returns 0.
     */
    fun zoom(zoomIn: Boolean, currentZoom: Float): Float {
        var newZoom = when(zoomIn) {
            true -> currentZoom + ZOOM_STEP
            else -> currentZoom - ZOOM_STEP
        }

        when {
            newZoom < 0f -> return 0f
            newZoom > maxZoom -> return maxZoom
        }

        return newZoom
    }

    fun setShouldDisplayClustersAndFields(display: Boolean) {
        viewModel.setShouldDisplayClustersAndFields(display)
    }

    //region Compass

    fun getBearing(): Float {
        // A circular mean: summing sines and cosines and taking atan2 means readings of 350 and 10
        // average to 0, not 180. The result lies between -180 and 180, and it is 0 when north-up
        // is on or there are no readings yet.
        return if (!northAlwaysUp.value!!  && runningAverage.size != 0) Math.toDegrees(Math.atan2(runningAverage.sumByDouble { Math.sin(Math.toRadians(it.toDouble())) }, runningAverage.sumByDouble { Math.cos(Math.toRadians(it.toDouble())) })).toFloat() else 0F
    }

    /**
     * The sensor runs while either north-up or follow-position is on and is released when both are
     * off.
     */
    fun useCompass() =
            when (northAlwaysUp.value!! || followPosition.value!!) {
                true -> startCompassReadings()
                else -> stopCompassReadings()
            }

    // Compass reading
    fun startCompassReadings() {
        val vectorSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR)

        // Without the sensor, an error text is published for a toast and the readings are reset.
        vectorSensor?.let {
            sensorManager.registerListener(this, vectorSensor, SensorManager.SENSOR_DELAY_UI)
        } ?: run {
            toastErrorMessage.postValue(activity.getString(R.string.map__missing_sensor_rotate))
            stopCompassReadings()
        }
    }

    fun stopCompassReadings() {
        // Unregisters this listener from every sensor and empties the queue, so old headings do
        // not carry into the next session.
        sensorManager.unregisterListener(this)
        runningAverage.clear()
    }

    override fun onLocationChanged(location: Location) {
        val coordinate = LatLng(location.latitude, location.longitude)

        // Declination for the current position and time, positive when magnetic north lies east of
        // true north; it is added to each magnetic azimuth to give a true heading.
        mDeclination = GeomagneticField(
                location.latitude.toFloat(),
                location.longitude.toFloat(),
                location.altitude.toFloat(),
                System.currentTimeMillis()
        ).declination

        myLocation.postValue(coordinate)
    }

    override fun onSensorChanged(event: SensorEvent) {
        when (event.sensor.type) {
            Sensor.TYPE_ROTATION_VECTOR -> {
                // calculate the rotation matrix
                SensorManager.getRotationMatrixFromVector(mRotationMatrix, event.values)

                val correctedAngles = FloatArray(3)
                // correctedAngles[0] is the azimuth in radians, between -π and π, and is converted
                // to degrees before the declination is added.
                SensorManager.getOrientation(mRotationMatrix, correctedAngles)

                // load averaging quene
                runningAverage.add(mDeclination + Math.toDegrees(correctedAngles[0].toDouble()).toFloat())
                // Re-posting the last known position makes observers redraw with the new bearing;
                // nothing is posted before the first fix.
                val currentLocation = myLocation.value

                // re-post the current location so observers refresh
                currentLocation?.let {
                    myLocation.postValue(currentLocation)
                }
            }
            else -> {
                return  // fail gracefully, ignore this event
            }
        }
    }

    override fun onAccuracyChanged(sensor: Sensor, accuracy: Int) {
        // this empty function is required by the interface
    }

    //endregion
}
