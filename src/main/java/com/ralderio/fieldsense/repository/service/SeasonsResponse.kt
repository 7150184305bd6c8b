/*
 * Holds a reassignable list of SeasonTO records as one response.
 */
package com.ralderio.fieldsense.repository.service

data class SeasonsResponse(
    var seasons: List<SeasonTO>
)
