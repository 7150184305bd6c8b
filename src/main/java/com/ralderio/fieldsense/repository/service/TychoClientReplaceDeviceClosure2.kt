/*
 * Reports the HTTP response of a replace call to the completion callback as a boolean.
 */
package com.ralderio.fieldsense.repository.service

import io.reactivex.functions.Consumer

import retrofit2.Response

internal class TychoClientReplaceDeviceClosure2(val completion: (Boolean) -> Unit) : Consumer<Response<Unit>> {

    override fun accept(response: Response<Unit>) {
        when (response.code()) {
            // Only 204 counts as success; any other code, 200 included, reports false.
            204 -> completion(true)
            else -> completion(false)
        }
    }
}
