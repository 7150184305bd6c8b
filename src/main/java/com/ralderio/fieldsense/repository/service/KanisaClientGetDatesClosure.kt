/*
 * Stores the available image dates and makes the greatest one current; an empty list leaves the
 * stored values untouched.
 */
package com.ralderio.fieldsense.repository.service

import com.ralderio.fieldsense.repository.persistence.preferences.Preferences
import io.reactivex.functions.Consumer

internal object KanisaClientGetDatesClosure: Consumer<List<String>> {

    override fun accept(list: List<String>) {
        if (list.isNotEmpty()) {
            // The sorted set drops duplicates and orders strings naturally, e.g. ["b","a","b"]
            // becomes {a, b} and "b" becomes current.
            val dates = list.toSortedSet()
            val date = dates.last()
            Preferences.images().apply {
                setCurrentDate(date)
                setAvailableDates(dates)
            }
        }
    }
}
