/*
 * Carries an optional map of user settings, keyed by strings, with values of any type.
 */
package com.ralderio.fieldsense.repository.service

data class PutUserSettingsTO(
        val settings: Map<String, Any>?
)
