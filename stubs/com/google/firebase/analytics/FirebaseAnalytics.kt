// Stand-in for FirebaseAnalytics: keeps the user id, user properties and logged events in memory and sends nothing.
package com.google.firebase.analytics

import android.os.Bundle

class FirebaseAnalytics internal constructor() {

    private var userId: String? = null
    private val userProperties = mutableMapOf<String, String>()
    private val events = mutableListOf<Pair<String, Bundle?>>()

    @Synchronized
    fun setUserId(id: String?) {
        userId = id
    }

    @Synchronized
    fun setUserProperty(name: String, value: String?) {
        if (value == null) {
            userProperties.remove(name)
        } else {
            userProperties[name] = value
        }
    }

    @Synchronized
    fun resetAnalyticsData() {
        userId = null
        userProperties.clear()
        events.clear()
    }

    @Synchronized
    fun logEvent(name: String, params: Bundle?) {
        // Every name is kept as given, whereas Firebase Analytics drops events whose names break
        // its naming rules.
        events.add(name to params?.let { Bundle(it) })
    }

    object Param {
        const val SCREEN_NAME = "screen_name"
        const val SCREEN_CLASS = "screen_class"
    }

    object Event {
        const val SCREEN_VIEW = "screen_view"
    }
}
