/*
 * Holds global and personal settings maps; either may be null.
 */
package com.ralderio.fieldsense.repository.service

data class FarmSettingsTO(
    val global: Map<String, Any>?,
    val personal: Map<String, Any>?,
)
