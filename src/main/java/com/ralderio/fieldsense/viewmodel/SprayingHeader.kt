/*
 * Plain pair of title and content text for a spraying section heading.
 */
package com.ralderio.fieldsense.viewmodel

data class SprayingHeader(
        val title: String,
        val content: String
)
