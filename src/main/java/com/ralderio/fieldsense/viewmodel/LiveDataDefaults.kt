/*
 * Both extensions call setValue, so they must run on the main thread, and both return the same
 * LiveData.
 */
package com.ralderio.fieldsense.viewmodel

import androidx.lifecycle.MutableLiveData

fun <T> MutableLiveData<T>.default(initialValue: T?) = apply { value = initialValue }

fun <T> MutableLiveData<T>.default_(initialValue: T?) = apply { value = initialValue }
