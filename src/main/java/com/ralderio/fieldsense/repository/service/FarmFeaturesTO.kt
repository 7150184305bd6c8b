/*
 * Maps each feature name to whether it is enabled.
 */
package com.ralderio.fieldsense.repository.service

data class FarmFeaturesTO(
    val features: Map<String, Boolean>,
)
