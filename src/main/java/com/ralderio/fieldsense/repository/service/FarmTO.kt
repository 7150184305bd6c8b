/*
 * Open, mutable farm record; farmId defaults to 0, and name, cvr and owner to null.
 */
package com.ralderio.fieldsense.repository.service

open class FarmTO(
    var farmId: Int = 0,
    var role: String = "",
    var name: String? = null,
    var cvr: String? = null,
    var owner: FarmOwnerTO? = null,
)
