/*
 * Wraps a list of NoteTo values under a single notes property.
 */
package com.ralderio.fieldsense.repository.service

data class NotesTO(val notes: List<NoteTo>)
