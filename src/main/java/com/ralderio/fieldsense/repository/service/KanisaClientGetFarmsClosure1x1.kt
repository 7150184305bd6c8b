/*
 * Converts emitted farm transfer objects to Farm models, stores them in preferences, and then
 * completes the given emitter.
 */
package com.ralderio.fieldsense.repository.service

import com.ralderio.fieldsense.model.realm.Farm
import com.ralderio.fieldsense.repository.persistence.preferences.Preferences
import io.reactivex.CompletableEmitter
import io.reactivex.functions.Consumer

internal class KanisaClientGetFarmsClosure1x1(private val emitter: CompletableEmitter): Consumer<List<FarmTO>> {

    override fun accept(list: List<FarmTO>) {
        val farms = list.map { Farm(it) }
        Preferences.kanisa().saveFarms(farms)
        // Completion follows the save, so subscribers see the farms already stored.
        emitter.onComplete()
    }
}
