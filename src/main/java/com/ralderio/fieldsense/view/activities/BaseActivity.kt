/*
 * Shared parent for the app's activities. On create it locks the screen to portrait when the
 * portrait boolean resource is true. Each resume and pause is reported to the application object,
 * and each resume also logs a screen event named after the concrete subclass. The base context is
 * wrapped for Lokalise localization. Two helpers post work to the UI thread and build a ViewModel
 * factory from a lambda.
 */
package com.ralderio.fieldsense.view.activities

import android.content.Context
import android.content.pm.ActivityInfo
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.ralderio.fieldsense.FieldSenseApplication
import com.ralderio.fieldsense.R
import com.ralderio.fieldsense.repository.service.AnalyticsService
import com.lokalise.sdk.LokaliseContextWrapper

/**
 * Base Activity class.
 * Contains extensions used in other base APP activities.
 */
abstract class BaseActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The portrait flag is read from resources, so its value can differ by resource qualifier.
        // When it is false, the system chooses the orientation.
        requestedOrientation = when (resources.getBoolean(R.bool.portrait)) {
            true -> ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
            else -> ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
        }

    }

    override fun onResume() {
        super.onResume()
        FieldSenseApplication.instance.onActivityResumed(this)
        AnalyticsService.instance.logScreenEvent(javaClass.simpleName, javaClass.simpleName)
    }

    override fun onPause() {
        // Pause is reported before super.onPause, while resume is reported after super.onResume.
        // The application therefore sees the activity as active only inside the framework's own
        // resumed window.
        FieldSenseApplication.instance.onActivityPaused(this)
        super.onPause()
    }

    /** Register your base context for standart android context and [Lokalise] **/
    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(LokaliseContextWrapper.wrap(newBase))

        val config = newBase.resources.configuration
        // Applies the original context's configuration as an override once the wrapped context is
        // attached.
        applyOverrideConfiguration(config)
    }

    /** Extension for run method in main thread. **/
    fun OnUI(method: () -> Unit) {
        runOnUiThread { method() }
    }

    /** Extension for view model generation. **/
    fun <VM : ViewModel> viewModelFactory(f: () -> VM) = object : ViewModelProvider.Factory {
        // The cast is unchecked: if f builds a type other than the requested one, the failure
        // appears where the caller uses the result, not here.
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(aClass: Class<T>) = f() as T
    }
}
