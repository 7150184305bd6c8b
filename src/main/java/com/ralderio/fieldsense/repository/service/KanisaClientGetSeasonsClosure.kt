/*
 * Wraps each season entry of a response in a Season and saves the resulting list to the kanisa
 * preferences; as a Consumer it only observes the response.
 */
package com.ralderio.fieldsense.repository.service

import com.ralderio.fieldsense.model.realm.Season
import com.ralderio.fieldsense.repository.persistence.preferences.Preferences
import io.reactivex.functions.Consumer

internal object KanisaClientGetSeasonsClosure : Consumer<SeasonsResponse> {
    override fun accept(response: SeasonsResponse) {
        val seasons = response.seasons.map { Season(it) }
        Preferences.kanisa().saveSeasons(seasons)
    }
}
