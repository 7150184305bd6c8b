/*
 * Pairs data with a load Status; only error() sets a message, while success() and loading() leave
 * it null.
 */
package com.ralderio.fieldsense.repository

data class Resource<out T>(val status: Status, val data: T, val message: String?) {
    companion object {
        fun <T> success(data: T): Resource<T> = Resource(Status.SUCCESS, data, null)

        fun <T> error(message: String, data: T): Resource<T> = Resource(Status.ERROR, data, message)

        fun <T> loading(data: T): Resource<T> = Resource(Status.LOADING, data, null)
    }
}
