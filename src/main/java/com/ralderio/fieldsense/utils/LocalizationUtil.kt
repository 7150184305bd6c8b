/*
 * Stores the chosen app language in private shared preferences and applies it to the default
 * locale and to the resources' configuration. getLanguage reads the stored choice first, so a
 * value saved by saveLanguage wins over the device setting.
 */
package com.ralderio.fieldsense.utils

import android.content.Context
import java.util.Locale

object LocalizationUtil {

    private const val PREFS_LOCALIZATION = "PREFS_LOCALIZATION"
    private const val LANGUAGE_KEY = "LANGUAGE_KEY"

    /**
     * Supported language codes, used to vet the device language when nothing is stored.
     */
    val languages = listOf("de", "da", "en", "et", "fi", "fr", "lt", "lv", "nb", "sv")

    /**
     * A stored choice is returned as is; otherwise the device language is used if it is in the
     * list, else "en". A device set to "pt" gets "en", and one set to "fi" gets "fi".
     */
    fun getLanguage(context: Context): String {
        val stored = context.getSharedPreferences(PREFS_LOCALIZATION, Context.MODE_PRIVATE).getString(LANGUAGE_KEY, null)
        if (stored != null) return stored
        val deviceLanguage = Locale.getDefault().language
        return if (languages.contains(deviceLanguage)) deviceLanguage else "en"
    }

    fun saveLanguage(context: Context, language: String) {
        context.getSharedPreferences(PREFS_LOCALIZATION, Context.MODE_PRIVATE).edit().putString(LANGUAGE_KEY, language).apply()
        val locale = Locale(language)
        Locale.setDefault(locale)
        // Both the given context's resources and the application's are updated, so strings loaded
        // through either use the new language.
        for (resources in listOf(context.resources, context.applicationContext.resources)) {
            val configuration = resources.configuration
            configuration.setLocale(locale)
            @Suppress("DEPRECATION")
            resources.updateConfiguration(configuration, resources.displayMetrics)
        }
    }
}
