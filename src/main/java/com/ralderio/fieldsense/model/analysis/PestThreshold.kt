/*
 * Serializable threshold with an integer title, GDD bounds and a colour value.
 */
package com.ralderio.fieldsense.model.analysis

import java.io.Serializable

data class PestThreshold(
    val title: Int,
    val gddMin: Int,
    val gddMax: Int,
    val color: Int
) : Serializable
