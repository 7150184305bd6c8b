/*
 * Stores the token response of a user impersonation call as the saved authentication tokens in the
 * auth preferences.
 */
package com.ralderio.fieldsense.repository.service

import com.ralderio.fieldsense.repository.persistence.preferences.Preferences
import io.reactivex.functions.Consumer

internal object KanisaClientImpersonateUserClosure : Consumer<UsersAuthenticateResponseBody> {
    override fun accept(userToken: UsersAuthenticateResponseBody) {
        Preferences.auth().saveUserAuthTokens(userToken)
    }
}
