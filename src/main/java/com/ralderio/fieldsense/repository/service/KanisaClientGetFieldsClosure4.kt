/*
 * Unwraps a map of field lists by emitting its first value; an empty map makes first() throw
 * NoSuchElementException.
 */
package com.ralderio.fieldsense.repository.service

import io.reactivex.Observable
import io.reactivex.functions.Function

internal object KanisaClientGetFieldsClosure4: Function<HashMap<String,List<FieldTo>>,Observable<List<FieldTo>>> {

    override fun apply(it: HashMap<String, List<FieldTo>>) = Observable.just(it.values.toList().first())
}
