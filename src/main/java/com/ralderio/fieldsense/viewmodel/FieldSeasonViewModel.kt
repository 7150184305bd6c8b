/*
 * Edits the crop type and sowing date of one field for a season. The selections live in
 * MutableLiveData seeded from the field, and the crop picker's index maps onto items. save copies
 * the selections back into the field, sends them through KanisaClient, and stores the field in
 * Preferences only after the remote update completes.
 */
package com.ralderio.fieldsense.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.ralderio.fieldsense.model.enums.CropType
import com.ralderio.fieldsense.model.realm.Field
import com.ralderio.fieldsense.model.realm.Season
import com.ralderio.fieldsense.repository.persistence.preferences.Preferences
import com.ralderio.fieldsense.repository.service.KanisaClient

import io.reactivex.Completable

import java.util.Calendar

import org.joda.time.DateTime

class FieldSeasonViewModel(val season: Season,
                           var field: Field,
                           val new: Boolean) : ViewModel() {

    /**
     * The list order fixes the picker indices used by selectedPosition and setSelectedCropType.
     */
    val items: List<CropType> = mutableListOf(
            CropType.NONE,
            CropType.OTHER,
            CropType.POTATOES,
            CropType.CORN,
            CropType.BARLEY_SPRING,
            CropType.BARLEY_WINTER,
            CropType.WHEAT_WINTER,
            CropType.RAPESEED_SPRING,
            CropType.RAPESEED_WINTER,
            CropType.RYE_WINTER,
            CropType.GRASS_OR_FORAGE,
            CropType.CABBAGE
    )

    /**
     * Seeded from the field's sowing date, or null when it has none.
     */
    private val selectedSowingDate : MutableLiveData<DateTime> = MutableLiveData<DateTime>().default(if (field.sowing != null) DateTime(field.sowing) else null)
    private val selectedCropType : MutableLiveData<CropType> = MutableLiveData<CropType>().default(field.croptype)
    private val kanisa = KanisaClient()

    val sowingDate : LiveData<DateTime>
        get() = selectedSowingDate

    fun getSelectedCropType() : LiveData<CropType> {
        return selectedCropType
    }

    val sowingCalendar : Calendar
        get() {
            val calendar = Calendar.getInstance()
            selectedSowingDate.value?.let {
                calendar.time = it.toDate()
            }
            return calendar
        }

    val maxSowingCalendar : Calendar
        get() {
            val calendar = Calendar.getInstance()
            // Calendar months are zero-based, so 11 is December; the allowed range runs from
            // January 1 to December 31 of the season year, with the time of day taken from now.
            calendar.set(season.year, 11, 31)
            return calendar
        }

    val minSowingCalendar : Calendar
        get() {
            val calendar = Calendar.getInstance()
            calendar.set(season.year, 0, 1)
            return calendar
        }

    /**
     * Gives -1 when the selected crop is null or not in items.
     */
    val selectedPosition : Int
        get() = items.indexOfFirst{ it == selectedCropType.value }

    fun setSelectedSowingDate(date : DateTime?) {
        selectedSowingDate.postValue(date)
    }

    fun setSelectedCropType(index: Int) {
        // An index outside items throws.
        val cropType = items[index]
        selectedCropType.postValue(cropType)
        if (cropType != CropType.NONE) {
            // Posting the current value again makes sowingDate observers fire once more.
            selectedSowingDate.postValue(selectedSowingDate.value)
        }
    }

    fun save() : Completable {
        // The shared field object is changed here even if the request later fails.
        val field = getUpdatedField()
        return kanisa
                .updateFieldSeason(field.fieldId, field.seasonId, field.croptype, field.sowing)
                .andThen(
                        Completable.create { emitter ->
                            Preferences.kanisa().saveField(field)
                            emitter.onComplete()
                        }
                )
    }

    fun getUpdatedField() : Field {
        field.croptype = selectedCropType.value ?: CropType.NONE
        // A field without a crop never keeps a sowing date.
        if (field.croptype == CropType.NONE) {
            field.sowing = null
        } else {
            field.sowing = selectedSowingDate.value?.toDate()
        }
        return field
    }

}
