/*
 * Fetches one season's fields through the client, saves them mapped into preferences, and then
 * completes; errors fail the Completable.
 */
package com.ralderio.fieldsense.repository.service

import com.ralderio.fieldsense.repository.persistence.preferences.Preferences
import io.reactivex.CompletableEmitter
import io.reactivex.CompletableOnSubscribe

internal class KanisaClientGetFieldsInlinedLetLambda1(
    private val seasonId: Long,
    private val client: KanisaClient
): CompletableOnSubscribe {

    override fun subscribe(emitter: CompletableEmitter) {
        client.getFields(seasonId)
            .doOnNext {
                Preferences.kanisa().saveFields(KanisaMapper.toFields(it))
                emitter.onComplete()
            }
            .doOnError { emitter.onError(Exception("Failed to get Fields.")) }
            .subscribe({ emitter.onComplete() }, { e -> emitter.tryOnError(e) })
    }
}
