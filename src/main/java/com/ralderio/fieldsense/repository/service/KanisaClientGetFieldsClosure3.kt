/*
 * Error fallback that replaces any failure with a map whose only key, "Fields", holds an empty
 * list.
 */
package com.ralderio.fieldsense.repository.service

import io.reactivex.functions.Function

internal object KanisaClientGetFieldsClosure3: Function<Throwable,HashMap<String,List<FieldTo>>> {

    override fun apply(it: Throwable) = hashMapOf("Fields" to emptyList<FieldTo>())
}
