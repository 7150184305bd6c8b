/*
 * Carries geometry feature properties that Gson reads from the JSON keys named in each
 * @SerializedName annotation.
 */
package com.ralderio.fieldsense.repository.service

import com.google.gson.annotations.SerializedName

/**
 * All properties are nullable, so any key absent from the JSON leaves its property null.
 */
data class GeometryPropertyTO(
    @SerializedName("Marknr") val fieldNumber: String?,
    @SerializedName("IMK_areal") val area: Double?,
    @SerializedName("Journalnr") val caseNumber: String?,
    @SerializedName("CVR") val cvr: String?,
    @SerializedName("Afgkode") val code: Int?,
    @SerializedName("Afgroede") val crop: String?,
    @SerializedName("GB") val gb: Int?,
    @SerializedName("Markblok") val fieldBlock: String?,
    @SerializedName("GBanmeldt") val gbNotified: Double?
)
