package com.ralderio.fieldsense.model.enums

/** Used for getting the opposite direction. */
interface OppositeDirection {
    /**
     * Returns the direction 180 degrees away, e.g. NE gives SW.
     */
    fun getOppositeDirection(): WindDirection
}
