/*
 * Serves the field list from local preferences and refreshes it through KanisaClient. Unless
 * forced, the refresh is skipped when the last Kanisa update is under ten minutes old.
 * getFieldById scans the stored list and returns the first match or null.
 */
package com.ralderio.fieldsense.repository.stores

import com.ralderio.fieldsense.model.realm.Field
import com.ralderio.fieldsense.repository.persistence.preferences.Preferences
import com.ralderio.fieldsense.repository.service.KanisaClient
import com.ralderio.fieldsense.repository.service.KanisaMapper

import io.reactivex.Completable
import io.reactivex.Observable

import java.util.Date

class FieldStore {
    companion object {
        val instance: FieldStore = FieldStore()
    }

    private val kanisa = KanisaClient()

    /**
     * This is 600,000 ms. With force false and lastUpdated four minutes old, fetchFields completes
     * at once, and a null lastUpdated always refetches.
     */
    private val timeSince = 1000 * 60 * 10

    fun fetchFields(force: Boolean): Completable {
        if (!force) KanisaMapper.lastUpdated?.apply {
            if (Date().time - this.time < timeSince) return Completable.complete()
        }

        return kanisa.getFields()
    }

    val fields: List<Field>
        get() = Preferences.kanisa().getFields()

    fun getFieldById(fieldId: Long): Field? = fields.firstOrNull { it.fieldId == fieldId }

    val fieldsObservable: Observable<List<Field>>
        get() = Preferences.kanisa().getFieldsObservable()
}
