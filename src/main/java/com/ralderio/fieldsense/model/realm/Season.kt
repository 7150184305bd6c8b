/*
 * Serializable season that copies id, name and year from a SeasonTO when constructed.
 */
package com.ralderio.fieldsense.model.realm

import com.ralderio.fieldsense.repository.service.SeasonTO

import java.io.Serializable

open class Season(seasonTO: SeasonTO) : Serializable {

    var id: Long = seasonTO.id
    var name: String? = seasonTO.name
    var year: Int = seasonTO.year

}
