/*
 * Display states for a network module: hidden, disabled or available.
 */
package com.ralderio.fieldsense.viewmodel

enum class NetworkModuleDisplayMode {
    HIDDEN,
    DISABLED,
    AVAILABLE
}
