/*
 * Pairs a label with a since value, both required non-null strings.
 */
package com.ralderio.fieldsense.repository.service

data class RegistrationRequestBody(
    val label: String,
    val since: String
)
