/*
 * Crop and sowing date for the field's current season.
 */
package com.ralderio.fieldsense.model.analysis

import com.ralderio.fieldsense.model.enums.CropType

import org.joda.time.DateTime

data class FieldAnalysisSeason(
        val crop: CropType?,
        val sowing: DateTime?
)
