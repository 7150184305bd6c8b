/*
 * Saves the tokens from each emitted user authentication response to the auth preferences,
 * together with the email given at construction.
 */
package com.ralderio.fieldsense.repository.service

import com.ralderio.fieldsense.repository.persistence.preferences.Preferences
import io.reactivex.functions.Consumer

internal class KanisaClientAuthenticateUserClosure(private val email: String): Consumer<UsersAuthenticateResponseBody> {

    override fun accept(body: UsersAuthenticateResponseBody) = Preferences.auth().saveUserAuthTokens(body, email)
}
