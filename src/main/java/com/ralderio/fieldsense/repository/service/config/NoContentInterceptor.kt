/*
 * Passes each request on unchanged and turns a 204 reply from the android-app version endpoint
 * into a NoContentException, so callers get an error instead of an empty body; all other responses
 * are returned as they are.
 */
package com.ralderio.fieldsense.repository.service.config

import okhttp3.Interceptor
import okhttp3.Response
import java.io.IOException

class NoContentInterceptor : Interceptor {

    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val builder = request.newBuilder()
        val response = chain.proceed(builder.build())
        val requestUrl = response.request().url().url()
        val serverUrl = requestUrl.path

        // Only the path is compared, so the host and query string do not affect the match.
        if (serverUrl == "/api/v2/version/android-app") {
            if (response.code() == 204) {
                throw NoContentException("There is no content")
            }
        }
        return response
    }
}
