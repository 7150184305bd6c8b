/*
 * Completable source that clears cached state: the mapper's last-updated marker, stored images and
 * stored fields.
 */
package com.ralderio.fieldsense.repository.service

import com.ralderio.fieldsense.repository.persistence.preferences.Preferences
import io.reactivex.CompletableEmitter
import io.reactivex.CompletableOnSubscribe

internal object KanisaClientClearCacheClosure: CompletableOnSubscribe {

    override fun subscribe(emitter: CompletableEmitter) {
        KanisaMapper.lastUpdated = null
        Preferences.images().clear()
        Preferences.kanisa().clearFields()

        // Completion is signalled only after all three clears have run.
        emitter.onComplete()
    }
}
