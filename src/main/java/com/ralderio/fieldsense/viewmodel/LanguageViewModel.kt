/*
 * Exposes the supported languages as Locales; the selected locale is read from and saved to
 * LocalizationUtil as a language code only.
 */
package com.ralderio.fieldsense.viewmodel

import android.content.Context

import androidx.lifecycle.ViewModel

import com.ralderio.fieldsense.utils.LocalizationUtil

import java.util.Locale

class LanguageViewModel(val context: Context) : ViewModel() {

    val languages: List<Locale> = LocalizationUtil.languages.map { Locale(it) }

    var locale: Locale
        get() = Locale(LocalizationUtil.getLanguage(context))
        set(value) {
            LocalizationUtil.saveLanguage(context, value.language)
        }
}
