/*
 * Keeps image selection state in the ".images" preference file: a current date string, a set of
 * available date strings and a layer type. Setters write through the base edit helper. Getters and
 * streams turn the stored strings into sorted lists or a MapLayers.TYPE.
 */
package com.ralderio.fieldsense.repository.persistence.preferences

import android.content.Context
import com.ralderio.fieldsense.model.enums.MapLayers
import io.reactivex.Observable
import java.util.SortedSet

class ImagesPreferences(context: Context) : BasePreferences(context, ".images") {
    companion object {
        private const val CURRENT_DATE_KEY = "CURRENT_DATE_KEY"
        private const val AVAILABLE_DATES_KEY = "AVAILABLE_DATES_KEY"
        private const val IMAGE_TYPE = "IMAGE_TYPE"
    }

    fun setCurrentDate(date:String): Boolean{
        return edit {
            putString(CURRENT_DATE_KEY, date)
        }
    }

    /**
     * The set is stored without keeping its sort order, so both readers sort again on the way out.
     */
    fun setAvailableDates(dates: SortedSet<String>): Boolean{
        return edit{
            putStringSet(AVAILABLE_DATES_KEY, dates)
        }
    }

    fun setImageType(type: MapLayers.TYPE): Boolean{
        return edit {
            // Stored as the enum's toString; readers upper-case it before valueOf, so both
            // "VITALITY" and "vitality" parse.
            putString(IMAGE_TYPE, type.toString())
        }
    }

    fun getCurrentDate(): String {
        return getString(CURRENT_DATE_KEY)!!
    }

    fun getCurrentDateObservable(): Observable<String> {
        return getStringObservable(CURRENT_DATE_KEY)
    }

    fun getDatesObservable(): Observable<List<String>> {
        // Sorting compares strings, so zero-padded values order as expected: "05" comes before
        // "10".
        return getStringSetObservable(AVAILABLE_DATES_KEY).map { it.sorted() }
    }

    fun getAvailableDates(): List<String> {
        val result : MutableSet<String> = LinkedHashSet()
        val storedAvailableDates = getStringSet(AVAILABLE_DATES_KEY)
        result.addAll(storedAvailableDates)
        // Returns a sorted copy of the stored set; a missing or unreadable set gives an empty
        // list.
        return storedAvailableDates.sorted()
    }

    fun getImageType(): MapLayers.TYPE {
        // The "vitality" fallback covers an unset key and becomes VITALITY after upper-casing.
        val stored = getString(IMAGE_TYPE, "vitality") ?: "vitality"
        return MapLayers.TYPE.valueOf(stored.toUpperCase())
    }

    fun getImageTypeObservable(): Observable<MapLayers.TYPE> {
        return getStringObservable(IMAGE_TYPE).map { stored:String ->
            if (stored.isEmpty()){
                MapLayers.TYPE.VITALITY
            } else {
                MapLayers.TYPE.valueOf(stored.toUpperCase())
            }
        }
    }

}
