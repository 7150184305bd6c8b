/*
 * Backs the weather history screen for one station and, optionally, one field, both looked up when
 * it is built. The charted time range comes from a preset or from custom since/until dates, and
 * the start-up range begins at the field's sowing date when that date is already past. Sensor
 * selection is edited on a working copy: reset it, add or remove types, then apply, which saves
 * and publishes the list. Chosen presets and sensor types are written to the weather preferences,
 * and the scroll position is saved before the view goes and restored later.
 */
package com.ralderio.fieldsense.weather

import android.widget.ScrollView
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.ralderio.fieldsense.model.enums.TimePreset
import com.ralderio.fieldsense.model.realm.Field
import com.ralderio.fieldsense.model.realm.WeatherStation
import com.ralderio.fieldsense.model.weather.AirPressureSensor2
import com.ralderio.fieldsense.model.weather.DewPointSensor
import com.ralderio.fieldsense.model.weather.GddSensor
import com.ralderio.fieldsense.model.weather.HistorySensor
import com.ralderio.fieldsense.model.weather.HistorySensorDataType
import com.ralderio.fieldsense.model.weather.HumiditySensor2
import com.ralderio.fieldsense.model.weather.LuminositySensor2
import com.ralderio.fieldsense.model.weather.PrecipitationSensor2
import com.ralderio.fieldsense.model.weather.TemperatureSensor
import com.ralderio.fieldsense.model.weather.UvSensor2
import com.ralderio.fieldsense.model.weather.WindAvgSensor
import com.ralderio.fieldsense.repository.persistence.preferences.Preferences
import com.ralderio.fieldsense.repository.stores.WeatherStationStore
import com.ralderio.fieldsense.utils.endOfWeek
import com.ralderio.fieldsense.utils.startOfWeek
import com.ralderio.fieldsense.utils.withTimeAtEndOfDay
import com.ralderio.fieldsense.viewmodel.default
import io.reactivex.disposables.CompositeDisposable
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.TimeZone
import org.joda.time.DateTime

class WeatherHistoryViewModel(val deviceId: String, val fieldId: Long?) : ViewModel() {

    /**
     * Holds null when no known station has this id; getMinDate then uses its fixed fallback date.
     */
    private val weatherStation =
        MutableLiveData<WeatherStation>().default(
            WeatherStationStore.instance.allStations.find {
                it.id == deviceId
            }
    )

    private val field =
        MutableLiveData<Field>().default(Preferences.kanisa().getFields().find { it.fieldId == fieldId })

    val availableSensors: List<HistorySensor> = listOf(
        TemperatureSensor(),
        GddSensor(),
        PrecipitationSensor2(),
        WindAvgSensor(),
        HumiditySensor2(),
        AirPressureSensor2(),
        LuminositySensor2(),
        UvSensor2(),
        DewPointSensor()
    )

    /**
     * Starts from the stored preferences, so the selection applied in an earlier session shows
     * again.
     */
    private val mutablePreferredSensors = MutableLiveData<List<HistorySensorDataType>>().default(
        Preferences.weather().getPreferredHistorySensors()
    )

    val preferredSensors: LiveData<List<HistorySensorDataType>>
        get() = mutablePreferredSensors

    val presets = listOf(
        TimePreset.LAST_DAY,
        TimePreset.LAST_WEEK,
        TimePreset.LAST_4_WEEKS,
        TimePreset.LAST_3_MONTHS
    )
    /**
     * Working copy that add and remove change; nothing outside sees it until
     * applyTempPreferredSensorDataTypes runs.
     */
    private var tempPreferredSensorDataTypes = mutableListOf<HistorySensorDataType>()
    /**
     * A null value means the range is custom, set through setSince or setUntil rather than a
     * preset.
     */
    private var currentPreset = MutableLiveData<TimePreset>().default(null)
    private val mutableDateRange = MutableLiveData<Pair<DateTime, DateTime>>().default(
        DateTime.now().withTimeAtStartOfDay() to DateTime.now().withTimeAtEndOfDay()
    )
    private var disposables = CompositeDisposable()

    private val scrollY =  MutableLiveData<Int>().default(0)
    private val scrollSaved = MutableLiveData<Boolean>().default(false)

    val preset: LiveData<TimePreset>
        get() = currentPreset

    val dateRange: LiveData<Pair<DateTime, DateTime>>
        get() = mutableDateRange

    init {
        // Start from the field's sowing date if it lies in the past, otherwise use the first preset
        val tempSowing = field.value?.sowing
        // In this branch the preset stays null, so the screen opens on a custom range from sowing
        // until now.
        if(tempSowing != null && DateTime(tempSowing).isBeforeNow)
            mutableDateRange.postValue(DateTime(tempSowing) to DateTime.now())
        else setPreset(0)
    }

    override fun onCleared() {
        disposables.clear()
        super.onCleared()
    }

    /**
     * Keeps the current end date, or now if there is none, and writes the range at once with
     * setValue, so it must run on the main thread.
     */
    fun setSince(value: DateTime) {
        currentPreset.postValue(null)
        val prev = mutableDateRange.value?.second ?: DateTime.now()
        mutableDateRange.value = value to prev
    }

    /**
     * With fetch false the current preset stays selected while only the end date moves; the start
     * date is always kept.
     */
    fun setUntil(value: DateTime, fetch: Boolean = true) {
        if (fetch)
            currentPreset.postValue(null)
        mutableDateRange.value = mutableDateRange.value!!.first to value
    }

    /**
     * A position outside presets throws. Choosing the preset already shown does nothing, and null
     * clears the preset without changing the range.
     */
    fun setPreset(position: Int?) {
        if (position != null) {
            val new = presets[position]
            if (new != currentPreset.value) {
                currentPreset.postValue(new)
                saveTimePreset(new)
                updateDates(new)
            }
        } else if (currentPreset.value != null) {
            currentPreset.postValue(null)
            saveTimePreset(null)
        }
    }

    /**
     * LAST_DAY is a rolling 24 hours. For LAST_WEEK at Wednesday 15:00, the range runs from the
     * previous Wednesday at 00:00 until now. The two longer presets are padded out to the week
     * bounds given by startOfWeek and endOfWeek.
     */
    private fun updateDates(timePreset: TimePreset?) {
        if (timePreset == null && field.value != null)
            setSince(DateTime(field.value!!.sowing))
        else {
            if (timePreset != null) {
                val now = DateTime.now()
                when (timePreset) {
                    TimePreset.LAST_DAY -> mutableDateRange.postValue(now.minusDays(1) to now)
                    TimePreset.LAST_WEEK -> mutableDateRange.postValue(now.withTimeAtStartOfDay().minusDays(7) to now)
                    TimePreset.LAST_4_WEEKS -> mutableDateRange.postValue(
                        now.startOfWeek().minusWeeks(4) to now.endOfWeek()
                    )
                    TimePreset.LAST_3_MONTHS -> mutableDateRange.postValue(
                        now.startOfWeek().minusMonths(3) to now.endOfWeek()
                    )
                }
            }
        }
    }


    /**
     * Returns -1 when the preset is not one of presets.
     */
    fun getCurrentPresetIndex(preset: TimePreset): Int {
        return presets.indexOf(preset)
    }

    /**
     * Must be called before editing, or the edits build on whatever the copy held before.
     */
    fun resetTempPreferedSensorDataTypes() {
        tempPreferredSensorDataTypes =
            mutablePreferredSensors.value!!.toMutableList()
    }

    /**
     * Invalid positions are ignored; adding a type that is already in the copy adds it a second
     * time.
     */
    fun addSensorDataTypeToTemp(position: Int) {
        availableSensors.getOrNull(position)?.let {
            tempPreferredSensorDataTypes.add(it.sensorDataType)
        }
    }

    /**
     * Only the first matching entry is removed.
     */
    fun removeSensorDataTypeToTemp(position: Int) {
        availableSensors.getOrNull(position)?.let {
            tempPreferredSensorDataTypes.remove(it.sensorDataType)
        }
    }

    fun applyTempPreferredSensorDataTypes() {
        Preferences.weather().savePreferredHistorySensors(tempPreferredSensorDataTypes)
        // The posted list is the same mutable instance as the working copy, so call reset before
        // the next edit.
        mutablePreferredSensors.postValue(tempPreferredSensorDataTypes)
    }

    fun getMinDate(): Date {
        weatherStation.value?.dataStart?.let {
            // Expects ISO text in UTC with milliseconds and a literal Z; any other format makes
            // parse throw.
            val formatter = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'")
            formatter.timeZone = TimeZone.getTimeZone("UTC")
            return formatter.parse(it)
        }
        // Fallback when the station reports no data start
        return Calendar.getInstance().apply { set(2018, 1, 1, 0, 0) }.time
    }

    private fun getScrollYValue(): LiveData<Int> {
        return scrollY
    }

    private fun setScrollY(value: Int?){
        if(value != null)
            scrollY.postValue(value)
    }

    private fun setSavedScroll(value: Boolean){
        scrollSaved.postValue(value)
    }

    fun restoreScrollPosition(scrollContainer: ScrollView) {
        // Posting waits until the view has been laid out so that scrollTo can take effect; then
        // the saved flag is cleared.
        scrollContainer.post { scrollContainer.scrollTo(0, getScrollYValue().value ?: 0); setSavedScroll(false) }
    }

    fun saveScrollPosition(scrollContainer: ScrollView) {
        // The value is posted, so it reaches scrollY later on the main thread.
        setScrollY((scrollContainer.scrollY))
        setSavedScroll(true)
    }

    private fun saveTimePreset(timePreset: TimePreset?){
        Preferences.weather().saveTimePreset(timePreset)
    }
}
