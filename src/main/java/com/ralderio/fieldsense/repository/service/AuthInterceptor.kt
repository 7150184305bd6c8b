/*
 * OkHttp interceptor that adds the stored access token as a Bearer header. On a 401 it either
 * refreshes the token or reuses one refreshed meanwhile, then retries once. If the refresh fails
 * or no token remains, it logs the user out and returns the original 401.
 */
package com.ralderio.fieldsense.repository.service

import com.ralderio.fieldsense.FieldSenseApplication
import com.ralderio.fieldsense.R
import com.ralderio.fieldsense.repository.persistence.preferences.Preferences

import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response

class AuthInterceptor : Interceptor {

  private val lock = Object()

  override fun intercept(chain: Interceptor.Chain): Response {
    val request = chain.request().newBuilder()

    val accessToken = Preferences.auth().accessToken
    setAuthHeader(request, accessToken)

    val response = chain.proceed(request.build())

    if (response.code() == 401) {
      synchronized(lock) {
        // Reread under the lock, so a request that waited can spot a token another request
        // refreshed.
        val newAccessToken = Preferences.auth().accessToken

        // Only refresh if no other request has already refreshed the token meanwhile
        return if (newAccessToken.isEmpty() || newAccessToken == accessToken) {
          val result = KanisaClient().refreshTokenBlocking()
          // The result is read as a status code, so any 2xx counts as success (204 / 100 = 2).
          val success = result / 100 == 2

          if (success) {
            setAuthHeader(request, Preferences.auth().accessToken)
            val newRequest = request.build()

            // The 401 response must be closed before proceeding again with the same chain.
            response.close()

            chain.proceed(newRequest)
          } else {
            FieldSenseApplication.instance.doLogout(R.string.account__logged_out)
            response
          }
        } else if (Preferences.auth().accessToken.isNotEmpty()) {
          setAuthHeader(request, Preferences.auth().accessToken)
          val newRequest = request.build()

          response.close()

          chain.proceed(newRequest)
        } else {
          FieldSenseApplication.instance.doLogout(R.string.account__logged_out)
          response
        }
      }
    }

    return response
  }

  private fun setAuthHeader(builder: Request.Builder, token: String?) {
    if (token != null) {
      // header() replaces any earlier Authorization value, so a retry sends only the new token.
      builder.header("Authorization", "Bearer $token")
    }
  }
}
