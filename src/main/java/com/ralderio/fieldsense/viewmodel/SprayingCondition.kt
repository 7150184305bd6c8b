/*
 * Serializable value pairing a spraying condition's text and drawable with its rating state.
 */
package com.ralderio.fieldsense.viewmodel

import androidx.annotation.DrawableRes
import java.io.Serializable

data class SprayingCondition(
        val title: String,
        val content: String,
        @DrawableRes val imageRes: Int,
        val state: SprayingConditionState
): Serializable
