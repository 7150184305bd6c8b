// Stand-in for Firebase analytics ktx: Firebase.analytics hands out the one in-memory FirebaseAnalytics.
package com.google.firebase.analytics.ktx

import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.ktx.Firebase

private val firebaseAnalytics = FirebaseAnalytics()

val Firebase.analytics: FirebaseAnalytics
    get() = firebaseAnalytics
