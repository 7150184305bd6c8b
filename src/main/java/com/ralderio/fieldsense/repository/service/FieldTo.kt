/*
 * Immutable field record carrying identifiers, optional crop and device details, geometry and
 * status; every property except polygon and bounds has a default.
 */
package com.ralderio.fieldsense.repository.service

data class FieldTo(
    public val fieldId: Long = 0,

    public val seasonId: Long = 0,

    public val name: String = "",

    public val mef: String? = null,

    public val deviceId: String? = null,

    public val crop: String? = null,

    public val sowing: String? = null,

    public val polygon: PolygonTo,

    public val bounds: BoundsTo,

    public val status: Boolean = true,
    public val size: Double = 0.0,
    public val bundle: Int? = null,
)
