/*
 * Saves the tokens from each emitted farm authentication response body into the auth preferences
 * store.
 */
package com.ralderio.fieldsense.repository.service

import com.ralderio.fieldsense.repository.persistence.preferences.Preferences
import io.reactivex.functions.Consumer

internal object KanisaClientAuthenticateFarmClosure: Consumer<FarmsAuthenticateResponseBody> {

    override fun accept(body: FarmsAuthenticateResponseBody) = Preferences.auth().saveFarmAuthTokens(body)
}
