/*
 * Error fallback that replaces any failure with farm features holding an empty map.
 */
package com.ralderio.fieldsense.repository.service

import io.reactivex.functions.Function

internal object KanisaClientGetFarmFeaturesClosure2: Function<Throwable, FarmFeaturesTO> {

    override fun apply(it: Throwable) = FarmFeaturesTO(emptyMap())
}
