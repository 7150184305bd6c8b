/*
 * Ties a FungusRisk to a float value; serializable data class.
 */
package com.ralderio.fieldsense.model.analysis

import java.io.Serializable

data class CropFungusThreshold(
    val risk: FungusRisk,
    val value: Float
) : Serializable
