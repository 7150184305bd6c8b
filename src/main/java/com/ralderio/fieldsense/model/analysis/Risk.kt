/*
 * Contract for risk levels: label, colour, optional image, plus a numeric severity.
 */
package com.ralderio.fieldsense.model.analysis

interface Risk {
    val labelRes : Int
    val colorRes: Int
    val imageRes : Int?
    val severity: Int
}
