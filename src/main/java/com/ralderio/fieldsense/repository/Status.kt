/*
 * The three states a Resource can report.
 */
package com.ralderio.fieldsense.repository

enum class Status {
    SUCCESS,
    ERROR,
    LOADING
}
