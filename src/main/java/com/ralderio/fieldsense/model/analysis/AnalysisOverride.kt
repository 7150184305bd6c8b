/*
 * Builds a field and season override from a transfer object, parsing septoriaSince into a
 * DateTime.
 */
package com.ralderio.fieldsense.model.analysis

import com.ralderio.fieldsense.repository.service.AnalysisOverrideTO
import org.joda.time.DateTime

class AnalysisOverride(to: AnalysisOverrideTO) {
    var fieldId = to.fieldId
    var seasonId = to.seasonId
    var sinceDate: DateTime = DateTime.parse(to.septoriaSince)
}
