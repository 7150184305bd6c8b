/*
 * A pest generation with an integer title and a GDD range.
 */
package com.ralderio.fieldsense.model.analysis

import java.io.Serializable

data class PestGeneration(
    val title: Int,
    val gddRangeMin: Int,
    val gddRangeMax: Int
) : Serializable
