/*
 * Callback through which LanguageAdapter reports the tapped language's Locale.
 */
package com.ralderio.fieldsense.view.adapters

import java.util.Locale

interface LanguageRecylerViewListener {
    fun onLanguageSelect(locale: Locale)
}
