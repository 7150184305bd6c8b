/*
 * Open, mutable owner record; every field defaults to an empty string.
 */
package com.ralderio.fieldsense.repository.service

open class FarmOwnerTO(
    var email: String = "",
    var firstName: String = "",
    var lastName: String = "",
)
