/*
 * One news entry; equality compares id, title and description.
 */
package com.ralderio.fieldsense.model.whatsnew

data class News(
    val id: String,
    val title: String?,
    val description: String?
)
