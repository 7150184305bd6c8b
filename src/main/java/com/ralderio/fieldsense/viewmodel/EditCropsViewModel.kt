/*
 * Drives crop editing: the user taps map features to build a set of fields, picks a crop and a
 * sowing date, and saves them to the latest season. The view observes the selections through
 * LiveData, while two private flags record whether the user chose the crop and the date.
 * toggleState combines those flags to move state between SELECT_CROP and SELECT_MORE. The first
 * field tap leaves SELECT_FIELDS, and deselecting the last field returns to it through
 * setCleanState.
 */
package com.ralderio.fieldsense.viewmodel

import android.content.Context
import android.location.Location

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.ralderio.fieldsense.R
import com.ralderio.fieldsense.logic.Permissions
import com.ralderio.fieldsense.model.enums.CropType
import com.ralderio.fieldsense.model.realm.Field
import com.ralderio.fieldsense.model.realm.Season
import com.ralderio.fieldsense.repository.persistence.preferences.Preferences
import com.ralderio.fieldsense.repository.service.KanisaClient
import com.ralderio.fieldsense.repository.stores.FieldStore
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationServices
import com.google.android.gms.maps.model.CameraPosition
import com.google.maps.android.data.Feature

import io.reactivex.Completable

import java.util.Calendar
import java.util.Date

import org.joda.time.DateTime
import org.joda.time.format.DateTimeFormat

class EditCropsViewModel(val context: Context, var defaultCameraPosition: CameraPosition): ViewModel() {

    /**
     * The order matters: setSelectedCropType uses a picker position as an index into this list,
     * and getSelectedPosition maps a crop back to its position.
     */
    val items = mutableListOf(CropType.NONE, CropType.OTHER, CropType.POTATOES, CropType.CORN,
        CropType.BARLEY_SPRING, CropType.BARLEY_WINTER, CropType.WHEAT_WINTER, CropType.RAPESEED_SPRING,
        CropType.RAPESEED_WINTER, CropType.RYE_WINTER, CropType.GRASS_OR_FORAGE, CropType.CABBAGE)

    val dateFormatter = DateTimeFormat.longDate()
    private var selectedCropType: MutableLiveData<CropType> = MutableLiveData<CropType>().default(CropType.NONE)
    private var selectedSowingDate: MutableLiveData<DateTime?> = MutableLiveData<DateTime?>().default(null)
    private var selectedField: MutableLiveData<Field?> = MutableLiveData<Field?>().default(null)
    private var state: MutableLiveData<EditCropsState> = MutableLiveData<EditCropsState>().default(EditCropsState.SELECT_FIELDS)
    private var userSelectedCropType = false
    private var userSelectedSowingDate = false
    /**
     * Created on first use from the constructor's context, not from the context passed to
     * getLastKnownLocation.
     */
    private val fusedLocationClient: FusedLocationProviderClient by lazy { LocationServices.getFusedLocationProviderClient(context) }
    private var selectedFields = mutableListOf<Field>()
    /**
     * Read once at construction; save sends nothing while it is null.
     */
    val season: Season? = Preferences.kanisa().getSeasons().lastOrNull()

    /**
     * Read again from preferences on every access, so featureClicked searches the currently stored
     * list.
     */
    val fields: List<Field>
        get() = Preferences.kanisa().getFields()

    fun getDateAsString(): String {
        selectedSowingDate.value?.let { return dateFormatter.print(it) }
        return context.getString(R.string.general__none)
    }

    fun getSowingDate(): LiveData<DateTime?> {
        return selectedSowingDate
    }

    fun getSowingCalendar(): Calendar {
        val calendar = Calendar.getInstance()
        // Starts from the chosen sowing date, or from the current time when none is set.
        selectedSowingDate.value?.let { calendar.time = it.toDate() } ?: run {
            calendar.time = Date()
        }
        return calendar
    }

    fun setSelectedSowingDate(date: DateTime?) {
        selectedSowingDate.postValue(date)
        // The date counts as user-chosen even when it is cleared to null, which lets toggleState
        // reach SELECT_MORE after NONE is picked.
        userSelectedSowingDate = true
        toggleState()
    }

    fun getMaxSowingCalendar(): Calendar {
        val calendar = Calendar.getInstance()
        // Calendar months are zero-based, so 11 here and 0 below are the last and first months;
        // the other time fields keep the current time.
        calendar.set(2020, 11, 31)
        return calendar
    }

    fun getMinSowingCalendar(): Calendar {
        val calendar = Calendar.getInstance()
        calendar.set(2020, 0, 1)
        return calendar
    }

    fun getSelectedCropType(): LiveData<CropType> {
        return selectedCropType
    }

    fun getSelectedPosition(): Int {
        return items.indexOf(selectedCropType.value!!)
    }

    fun setSelectedCropType(position: Int) {
        val cropType = items[position]
        selectedCropType.postValue(cropType)
        userSelectedCropType = true
        // Choosing NONE clears the date and counts it as chosen; with the crop flag already set,
        // toggleState then posts SELECT_MORE.
        if(cropType == CropType.NONE) {
            setSelectedSowingDate(null)
            return
        }
        // A real crop still needs a date, so the date flag is reset. For example, picking CORN
        // with no date posts SELECT_CROP.
        if(selectedSowingDate.value == null) {
            userSelectedSowingDate = false
        }
        toggleState()
    }

    fun getSelectedFields(): List<Field> {
        return selectedFields
    }

    fun isSelected(field: Field) = selectedFields.any { it.fieldId == field.fieldId }

    fun featureClicked(feature: Feature?) {
        feature?.let {
            // The field id is the part of the feature id after the first ':'
            val fieldId = feature.id.split(":")[1].toLong()
            fields.firstOrNull { it.fieldId == fieldId }?.let {
                // removeAll returns false when the field was not selected, so the tap adds it;
                // otherwise the tap has just removed it.
                if (!selectedFields.removeAll { field -> field.fieldId == it.fieldId }) {
                    if (selectedFields.isEmpty()) {
                        state.postValue(EditCropsState.SELECT_CROP)
                    }
                    selectedFields.add(it)
                } else if (selectedFields.isEmpty()) {
                    setCleanState()
                }
                // This is posted after setCleanState posts null, so the tapped field is the last
                // value posted even when it was just deselected.
                selectedField.postValue(it)
            }
        }
    }

    fun getSelectedField(): LiveData<Field?> {
        return selectedField
    }

    fun getLastKnownLocation(context: Context?, completion: (Location) -> Unit) {
        context?.let {
            // Without a context or GPS permission, or when the provider has no last location,
            // completion is never called.
            if(!Permissions.canUseGps(it)) {
                return
            }
            fusedLocationClient.lastLocation.addOnSuccessListener {
                if (it != null) completion(it)
            }
        }
    }

    fun save(): Completable {
        // Sends the crop and optional date for every selected field, then refetches fields; with
        // no fields selected or no season it completes at once.
        return if(selectedFields.isNotEmpty() && season != null) {
            KanisaClient()
                .updateFieldSeasons(season.id, selectedFields, selectedCropType.value!!, selectedSowingDate.value)
                .andThen(FieldStore.instance.fetchFields(true))
            } else {
            Completable.complete()
        }
    }

    fun getState(): LiveData<EditCropsState> {
        return state
    }

    fun setCleanState() {
        userSelectedCropType = false
        userSelectedSowingDate = false
        // A new list replaces the old one, so a list returned earlier by getSelectedFields keeps
        // its old contents.
        selectedFields = mutableListOf()
        selectedField.postValue(null)
        selectedCropType.postValue(CropType.NONE)
        selectedSowingDate.postValue(null)
        state.postValue(EditCropsState.SELECT_FIELDS)
    }

    private fun toggleState() {
        if(userSelectedCropType && userSelectedSowingDate) {
            state.postValue(EditCropsState.SELECT_MORE)
        } else {
            state.postValue(EditCropsState.SELECT_CROP)
        }
    }
}
