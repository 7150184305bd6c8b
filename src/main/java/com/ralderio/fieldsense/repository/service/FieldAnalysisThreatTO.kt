/*
 * Common shape for threat entries, with a read-only type and reassignable risk and progress.
 */
package com.ralderio.fieldsense.repository.service

interface FieldAnalysisThreatTO {
    val type: String?
    var risk: String?
    var progress: Float?
}
