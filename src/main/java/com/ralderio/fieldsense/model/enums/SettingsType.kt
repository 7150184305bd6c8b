/*
 * Tags a kind of setting with an integer code; only DATE, coded 0, exists.
 */
package com.ralderio.fieldsense.model.enums

import java.io.Serializable

enum class SettingsType(val type: Int) : Serializable {
    DATE(0),
}
