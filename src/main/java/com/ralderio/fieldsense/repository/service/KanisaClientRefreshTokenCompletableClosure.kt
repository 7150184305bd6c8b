/*
 * Refreshes the stored access token as a Completable. When a refresh token is saved, it calls the
 * refresh endpoint on the application's unauthorized client. On success it writes the new access
 * token to the auth preferences and completes. A blank token, a null response body or a failed
 * call each end the Completable with an error instead.
 */
package com.ralderio.fieldsense.repository.service

import com.ralderio.fieldsense.FieldSenseApplication
import com.ralderio.fieldsense.repository.persistence.preferences.Preferences
import io.reactivex.CompletableEmitter
import io.reactivex.CompletableOnSubscribe
import io.reactivex.schedulers.Schedulers
import timber.log.Timber

internal class KanisaClientRefreshTokenCompletableClosure(private val client: KanisaClient) :
    CompletableOnSubscribe {
    override fun subscribe(emitter: CompletableEmitter) {
        val refreshToken = Preferences.auth().refreshToken
        val body = RefreshAccessTokenRequestBody(Preferences.auth().refreshToken)
        // A blank or empty refresh token skips the network call and errors at once.
        if (refreshToken.isNotBlank()) {
            FieldSenseApplication.getInstance().unauthorizedClient.refreshAccessToken(body)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe(
                    { response ->
                        val responseBody = response.body()
                        // The call emits the raw Response for any HTTP status, so an error status
                        // shows up as a null body here and is treated as a failed refresh rather
                        // than as completion.
                        if (responseBody != null) {
                            Preferences.auth().accessToken = responseBody.accessToken
                            emitter.onComplete()
                        } else {
                            emitter.onError(Throwable("Refresh Failed"))
                        }
                    },
                    { e ->
                        Timber.e(e)
                        // Network and conversion errors are logged and then passed on unchanged to
                        // the subscriber.
                        emitter.onError(e)
                    }
                )
        } else {
            emitter.onError(Throwable("No refresh token found"))
        }
    }
}
