/*
 * Same shape as FieldAnalysisFungusTO, with a fixed type and a nullable, reassignable risk and
 * progress.
 */
package com.ralderio.fieldsense.repository.service

data class FieldAnalysisPestTO(
    override val type: String,
    override var risk: String?,
    override var progress: Float?
) : FieldAnalysisThreatTO
