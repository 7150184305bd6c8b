/*
 * Stores authentication tokens, user and farm ids, email and feature flags in the ".auth"
 * preferences through the BasePreferences helpers. Missing strings read as empty strings. Feature
 * flags are kept as a string set of "key=value" entries and parsed back into Feature objects for
 * hasFeature and the observable.
 */
package com.ralderio.fieldsense.repository.persistence.preferences

import android.content.Context
import com.ralderio.fieldsense.model.enums.Feature
import com.ralderio.fieldsense.model.enums.FeatureType
import com.ralderio.fieldsense.repository.service.FarmsAuthenticateResponseBody
import com.ralderio.fieldsense.repository.service.UsersAuthenticateResponseBody
import io.reactivex.Observable

class AuthPreferences(context: Context) : BasePreferences(context, ".auth") {
    companion object {
        private const val ACCESS_TOKEN_KEY = "ACCESS_TOKEN_KEY"
        private const val REFRESH_TOKEN_KEY = "REFRESH_TOKEN_KEY"
        private const val FARM_ID_KEY = "FARM_ID_KEY"
        private const val USER_ID_KEY = "USER_ID_KEY"
        private const val EMAIL_KEY = "EMAIL_KEY"
        private const val FEATURES_KEY = "FEATURES_KEY"
    }

    var accessToken: String
        get() = getString(ACCESS_TOKEN_KEY) ?: ""
        set(value) {
            edit { putString(ACCESS_TOKEN_KEY, value) }
        }

    var refreshToken: String
        get() = getString(REFRESH_TOKEN_KEY) ?: ""
        set(value) {
            edit { putString(REFRESH_TOKEN_KEY, value) }
        }

    var farmId: Int
        get() = getInteger(FARM_ID_KEY)
        set(value) {
            edit { putInt(FARM_ID_KEY, value) }
        }

    val userId: Int
        get() = getInteger(USER_ID_KEY)

    val email: String
        get() = getString(EMAIL_KEY) ?: ""

    /**
     * Writes all values in one edit. The email is written only when given, and the stored farm id
     * is left unchanged.
     */
    fun saveUserAuthTokens(body: UsersAuthenticateResponseBody, email: String? = null) {
        edit {
            putInt(USER_ID_KEY, body.userId)
            putString(ACCESS_TOKEN_KEY, body.accessToken)
            putString(REFRESH_TOKEN_KEY, body.refreshToken)
            if (email != null) putString(EMAIL_KEY, email)
        }
    }

    /**
     * Like saveUserAuthTokens, but also stores the farm id and never touches the email.
     */
    fun saveFarmAuthTokens(body: FarmsAuthenticateResponseBody) {
        edit {
            putInt(USER_ID_KEY, body.userId)
            putInt(FARM_ID_KEY, body.farmId)
            putString(ACCESS_TOKEN_KEY, body.accessToken)
            putString(REFRESH_TOKEN_KEY, body.refreshToken)
        }
    }

    fun saveFeatures(features: Map<String, Boolean>) {
        edit {
            putStringSet(FEATURES_KEY, features.map { "${it.key}=${it.value}" }.toSet())
        }
    }

    fun getFeaturesObservable(): Observable<List<Feature>> =
        getStringSetObservable(FEATURES_KEY).map { toFeatures(it) }

    /**
     * True only when an entry's key equals the type's enum name and its parsed value is true.
     */
    fun hasFeature(type: FeatureType): Boolean {
        return toFeatures(getStringSet(FEATURES_KEY)).any { it.key == type.name && it.value == true }
    }

    private fun toFeatures(stored: Set<String>): List<Feature> {
        return stored.map {
            // Splits at the first '='. toBoolean gives true only for "true" in any case, so
            // "MAP=true" becomes Feature("MAP", true) and "MAP=yes" gives false.
            Feature(it.substringBefore("="), it.substringAfter("=").toBoolean())
        }
    }
}
