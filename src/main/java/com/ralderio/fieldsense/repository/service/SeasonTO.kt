/*
 * Mutable season record where id and year are required and name may be null.
 */
package com.ralderio.fieldsense.repository.service

data class SeasonTO(
    var id: Long,
    var name: String?,
    var year: Int
)
