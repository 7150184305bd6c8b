/*
 * Converts the transfer's field entries into FieldAnalysis objects.
 */
package com.ralderio.fieldsense.model.analysis

import com.ralderio.fieldsense.repository.service.FarmAnalysisTO
import java.io.Serializable

class FarmAnalysis(transfer: FarmAnalysisTO) : Serializable {
    var fields: List<FieldAnalysis>
    init {
        fields = transfer.fields.map {
            // Null-fieldId entries are dropped, so fields can be shorter than transfer.fields.
            if (it.fieldId != null) {
                return@map FieldAnalysis(it, it.fieldId!!)
            }
            return@map null
        }.filterNotNull()
    }
}
