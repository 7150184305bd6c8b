/*
 * Builds a Completable that selects a farm by writing its id to the auth preferences; the id -1 is
 * rejected with an IllegalStateException and nothing is stored.
 */
package com.ralderio.fieldsense.repository.service

import com.ralderio.fieldsense.repository.persistence.preferences.Preferences
import io.reactivex.CompletableEmitter
import io.reactivex.CompletableOnSubscribe

internal class KanisaClientSelectFarmClosure(
    private val farmId: Int
) : CompletableOnSubscribe {

    override fun subscribe(emitter: CompletableEmitter) {
        if (farmId == -1) {
            emitter.onError(IllegalStateException("No Farm to select!"))
        } else {
            Preferences.auth().farmId = farmId
            emitter.onComplete()
        }
    }
}
