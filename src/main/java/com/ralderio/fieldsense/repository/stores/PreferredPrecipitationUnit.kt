/*
 * Two precipitation units a user may prefer: millimeters or inches.
 */
package com.ralderio.fieldsense.repository.stores

enum class PreferredPrecipitationUnit {

    MILLIMETERS,
    INCHES

}
