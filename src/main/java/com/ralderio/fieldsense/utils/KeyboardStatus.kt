/*
 * Two-value state recording whether the keyboard is open or closed.
 */
package com.ralderio.fieldsense.utils

enum class KeyboardStatus {
    OPEN,
    CLOSED
}
