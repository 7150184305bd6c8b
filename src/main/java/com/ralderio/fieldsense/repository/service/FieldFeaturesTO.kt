package com.ralderio.fieldsense.repository.service

/**
 * totalFeatures is stored as given. Nothing checks it against features.size.
 */
data class FieldFeaturesTO(
    val type: String, // The type of the GeoJSON object
    val totalFeatures: Int, // Total number of features in the collection
    val features: List<FieldFeatureTO> // List of geographical features
)
