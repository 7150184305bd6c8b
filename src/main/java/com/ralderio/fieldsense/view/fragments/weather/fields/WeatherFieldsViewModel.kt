/*
 * Holds the state behind a map of the farm's fields and their weather analysis: the field list,
 * the selected overlay layer, the farm analysis with its loading state, and a last-sync timestamp.
 * Each field list from the store is posted and clears that timestamp through setShouldSync.
 * syncData then runs the field sync followed by the farm analysis sync on the io scheduler,
 * setting syncing and posting LOADING while keeping the previous analysis. The color, label and
 * description lookups combine the current analysis and layer to pick resources per field, falling
 * back to neutral values when data is missing. initFusedLocationClient must run before
 * getLastKnownLocation.
 */
package com.ralderio.fieldsense.view.fragments.weather.fields

import android.app.Activity
import android.content.Context
import android.location.Location
import androidx.annotation.StringRes
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.ralderio.fieldsense.R
import com.ralderio.fieldsense.logic.Permissions
import com.ralderio.fieldsense.model.analysis.FarmAnalysis
import com.ralderio.fieldsense.model.analysis.FieldAnalysis
import com.ralderio.fieldsense.model.analysis.Threat
import com.ralderio.fieldsense.model.enums.CropType
import com.ralderio.fieldsense.model.enums.FeatureType
import com.ralderio.fieldsense.model.realm.Field
import com.ralderio.fieldsense.repository.persistence.preferences.Preferences
import com.ralderio.fieldsense.repository.service.KanisaClient
import com.ralderio.fieldsense.repository.stores.FieldStore
import com.ralderio.fieldsense.viewmodel.default_
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationServices
import io.reactivex.Completable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import org.joda.time.DateTime

class WeatherFieldsViewModel() : ViewModel() {

    /**
     * Each layer pairs a title with a description; HIGHEST_PRIORITY is resolved per field to that
     * field analysis's own highestPriority layer.
     */
    enum class FieldWeatherLayer(@StringRes val labelRes: Int, @StringRes val descriptionRes: Int) {
        HIGHEST_PRIORITY(R.string.field_map__overlay_highest_priority_title, R.string.field_map__overlay_highest_priority_message),
        SEEDING(R.string.weather_data_analysis__growth_analysis_seeding, R.string.field_map__overlay_show_for_all_fields_message),
        BRASSICA_POD_MIDGE(R.string.pest__gall_midge, R.string.field_map__overlay_show_for_all_rapeseed_fields_message),
        FRIT_FLY(R.string.pest__frit_fly, R.string.field_map__overlay_show_for_all_winter_crops_message),
        CABBAGE_ROOT_FLY(R.string.pest__cabbage_fly, R.string.field_map__overlay_show_for_all_cabbage_fields_message),
        MEADOW_GRASS_GALL_MIDGE(R.string.pest__gall_midge_meadow_grass, R.string.field_map__overlay_show_for_all_grass_fields_message),
        SEPTORIA(R.string.fungus__septoria, R.string.field_map__overlay_show_for_all_wheat_fields_message),
    }

    enum class LoadingState {
        PAUSED,
        LOADING,
        ERROR,
        READY
    }

    /**
     * Starts PAUSED with no analysis until the first sync posts one.
     */
    data class FarmState(
        var loadingState: LoadingState = LoadingState.PAUSED,
        var state: FarmAnalysis? = null,
    )

    /**
     * lateinit, so getLastKnownLocation throws if it reaches this field before
     * initFusedLocationClient was given a non-null activity.
     */
    private lateinit var fusedLocationClient: FusedLocationProviderClient

    var mapInitialized = false
    /**
     * Set from subscription to termination of syncData; while true, setShouldSync ignores requests
     * so the timestamp posted at sync start stays.
     */
    internal var syncing = false

    private val currentLayer: MutableLiveData<FieldWeatherLayer> = MutableLiveData<FieldWeatherLayer>().default_(FieldWeatherLayer.HIGHEST_PRIORITY)
    /**
     * Null means a sync is due; a date means a sync started or was deferred at that time. Exposed
     * read-only through shouldSyncData.
     */
    private val lastSyncDateTime: MutableLiveData<DateTime?> = MutableLiveData<DateTime?>().default_(null)
    internal val fields: MutableLiveData<List<Field>> = MutableLiveData()
    internal var farmState: MutableLiveData<FarmState> = MutableLiveData<FarmState>().default_(FarmState())
    private var disposables = CompositeDisposable()

    var zoomToBounds = true

    init {
        disposables.add(
            FieldStore.instance.fieldsObservable.subscribe({ fields ->
                this.fields.postValue(fields)
                // Every new field list from the store therefore asks for a fresh sync, unless one
                // is already running.
                this.setShouldSync(true)
            }, WeatherFieldsViewModelClosure2)
        )
    }

    override fun onCleared() {
        // Disposes the store subscription and any sync still in flight, so no posts arrive after
        // the view model is gone.
        disposables.clear()
        super.onCleared()
    }

    fun initFusedLocationClient(activity: Activity?) {
        if (activity != null) {
            this.fusedLocationClient = LocationServices.getFusedLocationProviderClient(activity)
        }
    }

    fun getLastKnownLocation(context: Context?, completion: (location: Location) -> Unit) {
        if (context != null) {
            // Without GPS permission it returns silently and completion is never called.
            if (!Permissions.canUseGps(context)) {
                return
            }

            // The last location can succeed with null; completion runs only for a real location,
            // and failures give no callback at all.
            fusedLocationClient.lastLocation.addOnSuccessListener {
                it?.let(completion)
            }
        }
    }

    fun shouldSyncData(): LiveData<DateTime?> {
        return lastSyncDateTime
    }

    fun syncData() {
        // andThen starts the farm analysis sync only after the field sync completes; if the field
        // sync fails, the analysis sync never starts.
        disposables.add(
            syncFields()
                .andThen(syncFarmAnalysis())
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .doOnSubscribe {
                    syncing = true
                    lastSyncDateTime.postValue(DateTime.now())
                    // Carries over the previous analysis so the map keeps its colors while the new
                    // one loads.
                    farmState.postValue(FarmState(loadingState = LoadingState.LOADING, state = farmState.value?.state))
                }
                .doOnTerminate { syncing = false }
                .subscribe(WeatherFieldsViewModelSyncDataClosure3, WeatherFieldsViewModelSyncDataClosure4)
        )
    }

    private fun syncFields(): Completable {
        return Completable.create(WeatherFieldsViewModelSyncFieldsClosure(this))
    }

    private fun syncFarmAnalysis(): Completable {
        return Completable.create(WeatherFieldsViewModelSyncFarmAnalysisClosure(this))
    }

    fun updateField(field: Field) {
        // The !! throws if no field list has been posted yet.
        val mutableFields = fields.value!!.toMutableList()
        // Replace the stored copy of the field with the updated one
        val otherFields = mutableFields.filter { it.fieldId != field.fieldId }
        // The updated field goes to the end, so order changes: ids [1, 2, 3] updated with 2 become
        // [1, 3, 2]. postValue is asynchronous, so fields.value still holds the old list right
        // after this call.
        fields.postValue(otherFields + field)
    }

    fun setShouldSync(sync: Boolean) {
        if (syncing) return

        // Posting null signals observers that a sync is due; false stamps the current time
        // instead, which defers it.
        if (sync) {
            lastSyncDateTime.postValue(null)
        } else {
            lastSyncDateTime.postValue(DateTime.now())
        }
    }

    fun isLoading(): Boolean {
        // Only LOADING counts; PAUSED, ERROR, READY or no value all give false.
        return this.farmState.value?.loadingState == LoadingState.LOADING
    }

    fun getFields(): LiveData<List<Field>> {
        return fields
    }

    fun getCurrentLayer(): LiveData<FieldWeatherLayer> {
        return currentLayer
    }

    fun getFarmState(): LiveData<FarmState> {
        return farmState
    }

    fun isCVRFetchAllowed(): Boolean {
        return Preferences.auth().hasFeature(FeatureType.ADD_FIELDS_BY_CVR)
    }

    fun hasCVR(): Boolean {
        return getCVR() != null
    }

    private fun getCVR(): String? {
        val farms = Preferences.kanisa().getFarms()
        // The farm is matched on the signed-in farmId; with no match or no cvr the result is null
        // and hasCVR is false.
        val farm = farms.firstOrNull { it.farmId == Preferences.auth().farmId }
        return farm?.cvr
    }

    /**
     * Checks run in order: no device or no crop gives the NONE crop color, then a missing analysis
     * or layer gives blue grey.
     */
    fun getFieldFillColorRes(field: Field): Int {
        if (field.deviceId == null) {
            return CropType.NONE.colorRes
        }

        if (field.croptype == CropType.NONE) {
            return CropType.NONE.colorRes
        }

        val farmState = farmState.value?.state
        val fieldAnalysis = farmState?.fields?.find { it.fieldId == field.fieldId } ?: return R.color.md_blue_grey_500

        val layer = currentLayer.value ?: return R.color.md_blue_grey_500

        // With HIGHEST_PRIORITY and a field whose highestPriority is null, the layer stays
        // HIGHEST_PRIORITY, hits the else branch and ends as blue grey.
        val analysisLayer = if (layer == FieldWeatherLayer.HIGHEST_PRIORITY) {
            fieldAnalysis.highestPriority ?: layer
        }
        else {
            layer
        }

        // Each threat layer takes the first threat of the matching type and uses its risk color; a
        // missing threat or risk falls back to blue grey.
        val colorRes = when (analysisLayer) {
            FieldWeatherLayer.SEEDING -> {
                fieldAnalysis.seeding?.suitability?.colorRes
            }
            FieldWeatherLayer.BRASSICA_POD_MIDGE -> {
                fieldAnalysis.threats.find { it.type == Threat.BRASSICA_POD_MIDGE }?.risk?.colorRes
            }
            FieldWeatherLayer.CABBAGE_ROOT_FLY -> {
                fieldAnalysis.threats.find { it.type == Threat.CABBAGE_ROOT_FLY }?.risk?.colorRes
            }
            FieldWeatherLayer.MEADOW_GRASS_GALL_MIDGE -> {
                fieldAnalysis.threats.find { it.type == Threat.MEADOW_GRASS_GALL_MIDGE }?.risk?.colorRes
            }
            FieldWeatherLayer.FRIT_FLY -> {
                fieldAnalysis.threats.find { it.type == Threat.FRIT_FLY }?.risk?.colorRes
            }
            FieldWeatherLayer.SEPTORIA -> {
                fieldAnalysis.threats.find { it.type == Threat.SEPTORIA }?.risk?.colorRes
            }
            else -> {
                null
            }
        } ?: return R.color.md_blue_grey_500

        return colorRes
    }

    /**
     * Unlike the color and description, this label always follows the field's highestPriority
     * layer, whatever layer is selected.
     */
    fun getFieldAnalysisLabel(field: Field): Int? {
        if (field.deviceId == null) {
            return R.string.field_map__overlay_no_weather_station
        }

        if (field.croptype == CropType.NONE) {
            return R.string.field_map__overlay_no_crop
        }

        val farmState = farmState.value?.state
        val fieldAnalysis = farmState?.fields?.find { it.fieldId == field.fieldId } ?: return R.string.fields_map__overlay_no_analysis_found

        return fieldAnalysis.highestPriority?.labelRes ?: R.string.fields_map__overlay_no_analysis_found
    }

    @StringRes
    fun getFieldDescriptionRes(field: Field): Int? {
        if (field.deviceId == null) {
            return null
        }

        if (field.croptype == CropType.NONE) {
            return null
        }

        val farmState = farmState.value?.state
        val fieldAnalysis = farmState?.fields?.find { it.fieldId == field.fieldId }

        if (fieldAnalysis == null) {
            return null
        }

        val layer = currentLayer.value
        // If the field has no highestPriority, the layer is null and the lookup below returns
        // null.
        val analysisLayer = if (layer == FieldWeatherLayer.HIGHEST_PRIORITY) fieldAnalysis.highestPriority else currentLayer.value

        return getLayerDescriptionForAnalysis(analysisLayer, fieldAnalysis)
    }

    /**
     * SEEDING reads the suitability string and the threat layers read the risk label; any other
     * layer or null yields null.
     */
    private fun getLayerDescriptionForAnalysis(fieldWeatherLayer: FieldWeatherLayer?, analysis: FieldAnalysis): Int? {
        return when(fieldWeatherLayer) {
            FieldWeatherLayer.SEEDING -> {
                return analysis.seeding?.suitability?.stringRes
            }
            FieldWeatherLayer.BRASSICA_POD_MIDGE -> {
                analysis.threats.find { it.type == Threat.BRASSICA_POD_MIDGE }?.risk?.labelRes
            }
            FieldWeatherLayer.FRIT_FLY -> {
                analysis.threats.find { it.type == Threat.FRIT_FLY }?.risk?.labelRes
            }
            FieldWeatherLayer.CABBAGE_ROOT_FLY -> {
                analysis.threats.find { it.type == Threat.CABBAGE_ROOT_FLY }?.risk?.labelRes
            }
            FieldWeatherLayer.MEADOW_GRASS_GALL_MIDGE -> {
                analysis.threats.find { it.type == Threat.MEADOW_GRASS_GALL_MIDGE }?.risk?.labelRes
            }
            else -> {
                null
            }
        }
    }

    /**
     * Without a CVR it reports failure with no error and makes no request; on success it asks for
     * a sync so the new fields get analysed.
     */
    fun fetchFieldsByCVR(completion: (Boolean, Throwable?) -> Unit) {
        getCVR()?.let {
            KanisaClient().fetchFieldsByCVR(it) { success, error ->
                if (success) {
                    setShouldSync(true)
                }
                completion(success, error)
            }
        } ?: run {
            completion(false, null)
        }

    }

    fun setCurrentLayer(fieldWeatherLayer: FieldWeatherLayer) {
        // postValue applies later on the main thread, so color lookups made right after this call
        // still see the old layer.
        currentLayer.postValue(fieldWeatherLayer)
    }
}
