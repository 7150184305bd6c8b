/*
 * Keeps app data as JSON text in preferences set up with ".kanisa": device settings, device
 * analysis settings, fields, farms, seasons and notes are each stored as one whole list under one
 * key. Each save serializes with the shared Gson and writes the string inside an edit block. Each
 * read returns an empty list for a null or empty string, and otherwise parses the list with a
 * TypeToken. Fields and seasons can also be read as Observables that map the base class's string
 * stream.
 */
package com.ralderio.fieldsense.repository.persistence.preferences

import android.content.Context

import com.ralderio.fieldsense.model.realm.Farm
import com.ralderio.fieldsense.model.realm.Field
import com.ralderio.fieldsense.model.realm.Note
import com.ralderio.fieldsense.model.realm.Season
import com.ralderio.fieldsense.model.settings.WeatherDeviceAnalysisSetting
import com.ralderio.fieldsense.model.settings.WeatherDeviceSetting
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

import io.reactivex.Observable

class KanisaPreferences(context: Context): BasePreferences(context, ".kanisa") {

    companion object {
        const val PREFS_DEVICESETTINGS = "PREFS_DEVICESETTINGS"
        const val PREFS_DEVICE_ANALYSIS_SETTINGS = "PREFS_DEVICE_ANALYSIS_SETTINGS"

        const val PREFS_FIELDS: String = "PREFS_FIELDS"
        const val PREFS_FARMS: String = "PREFS_FARMS"
        const val PREFS_SEASONS: String = "PREFS_SEASONS"
        const val PREFS_NOTES: String = "PREFS_NOTES"

        const val PREFS_CUSTOM_DATE_FOR_GROWTH_ANALYSIS = "PREFS_CUSTOM_DATE_FOR_GROWTH_ANALYSIS"

    }


    /**
     * One Gson instance serves every save and load, so all lists use the same default Gson rules.
     */
    private val gson = Gson()


    /**
     * Replaces the whole stored list with no merge. An empty list is stored as "[]", which later
     * reads back as an empty list.
     */
    fun saveDeviceSettings(settings: List<WeatherDeviceSetting>) {
        val json = gson.toJson(settings)
        edit {
            putString(PREFS_DEVICESETTINGS, json)
            commit()
        }
    }

    fun getDeviceSettings(): List<WeatherDeviceSetting> {
        val json = getString(PREFS_DEVICESETTINGS)
        // A missing key and an empty string both return an empty list without calling Gson.
        if (json == null || json.isEmpty()) {
            return emptyList()
        }
        // The anonymous TypeToken subclass keeps the generic List<WeatherDeviceSetting> type at
        // runtime. Without it, Gson would build untyped maps instead of setting objects.
        val listType = object : TypeToken<List<WeatherDeviceSetting>>() {

        }.type
        return gson.fromJson<List<WeatherDeviceSetting>>(json, listType)
    }

    fun saveDeviceAnalysisSettings(settings: List<WeatherDeviceAnalysisSetting>) {
        val json = gson.toJson(settings)
        edit {
            putString(PREFS_DEVICE_ANALYSIS_SETTINGS, json)
            commit()
        }
    }

    fun getDeviceAnalysisSettings(): List<WeatherDeviceAnalysisSetting> {
        val json = getString(PREFS_DEVICE_ANALYSIS_SETTINGS)
        if (json == null || json.isEmpty()) {
            return emptyList()
        }
        val listType = object : TypeToken<List<WeatherDeviceAnalysisSetting>>() {

        }.type
        return gson.fromJson<List<WeatherDeviceAnalysisSetting>>(json, listType)
    }



    fun saveFields(fields: List<Field>) {
        val json = gson.toJson(fields)
        edit {
            putString(PREFS_FIELDS, json)
            commit()
        }
    }

    /**
     * Upserts by fieldId through a read, filter, append and write cycle. For example, with [A(1),
     * B(2)] stored, saving B'(2) gives [A, B'] and saving C(3) then gives [A, B', C]. An updated
     * field therefore moves to the end of the list.
     */
    fun saveField(field: Field) {
        val fields = getFields()
        // Every stored entry with the same fieldId is dropped, so duplicates sharing that id
        // collapse into the one appended entry.
        val mutFields = fields.filter { it.fieldId != field.fieldId }.toMutableList()
        mutFields.add(field)

        val json = gson.toJson(mutFields)
        edit {
            putString(PREFS_FIELDS, json)
            commit()
        }
    }

    /**
     * Removes only the fields key; farms, seasons, notes and device settings stay stored.
     */
    fun clearFields() {
        clearPreference(PREFS_FIELDS)
    }

    fun getFields(): List<Field> {
        val json = getString(PREFS_FIELDS)
        if (json == null || json.isEmpty()) {
            return emptyList()
        }
        val listType = object : TypeToken<List<Field>>() {

        }.type
        return gson.fromJson<List<Field>>(json, listType)
    }

    /**
     * Each string emitted for PREFS_FIELDS is parsed again. An empty string maps to an empty list.
     */
    fun getFieldsObservable(): Observable<List<Field>> {
        return getStringObservable(PREFS_FIELDS).map {
            if(it.isEmpty()){
                emptyList<Field>()
            }else{
                val listType = object : TypeToken<List<Field>>() {

                }.type
                // fromJson with a Type infers its result type, so the cast fixes it to
                // List<Field>.
                gson.fromJson(it, listType) as List<Field>
            }
        }
    }


    fun saveFarms(farms: List<Farm>) {
        val json = gson.toJson(farms)
        edit {
            putString(PREFS_FARMS, json)
            commit()
        }
    }

    fun getFarms(): List<Farm> {
        val json = getString(PREFS_FARMS)
        if (json == null || json.isEmpty()) {
            return emptyList()
        }
        val listType = object : TypeToken<List<Farm>>() {

        }.type
        return gson.fromJson<List<Farm>>(json, listType)
    }




    fun saveSeasons(seasons: List<Season>) {
        val json = gson.toJson(seasons)
        edit {
            putString(PREFS_SEASONS, json)
            commit()
        }
    }

    fun getSeasons(): List<Season> {
        val json = getString(PREFS_SEASONS)
        if (json == null || json.isEmpty()) {
            return emptyList()
        }
        val listType = object : TypeToken<List<Season>>() {

        }.type
        return gson.fromJson<List<Season>>(json, listType)
    }

    fun getSeasonsObservable(): Observable<List<Season>> {
        return getStringObservable(PREFS_SEASONS).map {
            if(it.isEmpty()){
                emptyList<Season>()
            }else{
                val listType = object : TypeToken<List<Season>>() {

                }.type
                gson.fromJson(it, listType) as List<Season>
            }
        }
    }


    fun saveNotes(notes: List<Note>) {
        val json = gson.toJson(notes)
        edit {
            putString(PREFS_NOTES, json)
            commit()
        }
    }

    /**
     * Uses the same null-or-empty rule as the other getters. Text that is not valid JSON for a
     * list makes Gson throw.
     */
    fun getNotes(): List<Note> {
        val json = getString(PREFS_NOTES)
        if (json == null || json.isEmpty()) {
            return emptyList()
        }
        val listType = object : TypeToken<List<Note>>() {

        }.type
        return gson.fromJson<List<Note>>(json, listType)
    }

}
