package com.ralderio.fieldsense.repository.service

import android.os.Bundle

import com.ralderio.fieldsense.BuildConfig
import com.ralderio.fieldsense.repository.persistence.preferences.Preferences
import com.ralderio.fieldsense.utils.FarmUtils
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.ktx.Firebase

import timber.log.Timber

/**
 * Wraps Firebase Analytics. Debug builds log to Timber instead of sending data.
 */
class AnalyticsService {

  private var firebaseAnalytics = Firebase.analytics

  companion object {
    val instance = AnalyticsService()
  }

  /**
   * Identifies the user to Firebase from stored auth data. user_name is set only when FarmUtils
   * returns a non-null name.
   */
  fun register() {
    val farmId = Preferences.auth().farmId
    firebaseAnalytics.setUserId(Preferences.auth().userId.toString())
    firebaseAnalytics.setUserProperty("user_email", Preferences.auth().email)
    firebaseAnalytics.setUserProperty("farm_id", farmId.toString())
    val userName = FarmUtils.getUserName(farmId)
    userName?.let { firebaseAnalytics.setUserProperty("user_name", it) }
  }

  fun reset() {
    // Clears the analytics data Firebase holds on this device for the app.
    firebaseAnalytics.resetAnalyticsData()
  }

  /**
   * Log analytics event Bundle parameters must match following restrictions:
   * - Only String and Long value types are supported.
   * - The maximum supported Bundle depth is 2 (see [FirebaseAnalytics.Param.ITEMS]).
   * - Param name:
   *     - Must be alphanumeric, including underscores (_),
   * - Must start with an alphabetic character.
   * - May be up to 40 characters long.
   * - Can't be one of the [reserved names]
   *
   * See [FirebaseAnalytics] logEvent() for logEvent restrictions.
   */
  fun logEvent(name: String, parameters: Bundle? = null) {
    // Debug builds never send events to Firebase. The name and each parameter are logged instead.
    if (BuildConfig.BUILD_TYPE == "debug") {
      Timber.wtf("logEvent name: $name")
      parameters?.keySet()?.forEach {
        Timber.wtf("logEvent key: $it")
        Timber.wtf("logEvent parameter: ${parameters[it]}")
      }
    } else {
      firebaseAnalytics.logEvent(name, parameters)
    }
  }

  /** Log a screen view event with the given screen name and class. */
  fun logScreenEvent(screenName: String?, className: String?) {
    // Each screen parameter is added only when non-null, so either may be absent from the event.
    val bundle =
        Bundle().apply {
          if (screenName != null) {
            putString(FirebaseAnalytics.Param.SCREEN_NAME, screenName)
          }
          if (className != null) {
            putString(FirebaseAnalytics.Param.SCREEN_CLASS, className)
          }
        }
    if (BuildConfig.BUILD_TYPE == "debug") {
      Timber.wtf("logScreenEvent: $className")
    } else {
      firebaseAnalytics.logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, bundle)
    }
  }
}
