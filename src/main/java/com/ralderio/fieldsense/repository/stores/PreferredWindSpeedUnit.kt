/*
 * Two wind speed units a user may prefer: meters or miles.
 */
package com.ralderio.fieldsense.repository.stores

enum class PreferredWindSpeedUnit {

    METERS,
    MILES

}
