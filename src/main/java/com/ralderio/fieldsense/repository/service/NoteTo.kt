/*
 * Carries one note: its id, optional polygon coordinate pairs, type, text, dates, owning field id
 * and link.
 */
package com.ralderio.fieldsense.repository.service

data class NoteTo(
        val id: Long,
        val polygon: List<Array<Double>>?,
        val type: String? = null,
        val text: String? = null,
        val createDate: String?,
        val date: String? = null,
        val fieldId: Long?,
        val href: String? = null
)
