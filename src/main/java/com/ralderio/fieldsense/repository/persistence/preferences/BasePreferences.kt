/*
 * Wraps one private SharedPreferences file, named by a fixed prefix plus the subclass's affix, and
 * gives subclasses typed reads, writes and reactive streams over it. Each synchronous getter
 * catches any read exception, reports it to Crashlytics, removes the key and returns a fixed
 * fallback, so a bad value is dropped once and the next read finds the key unset. Writes go
 * through edit, which commits synchronously. The observable getters read the same file through an
 * RxSharedPreferences wrapper, so they see values committed by edit.
 */
package com.ralderio.fieldsense.repository.persistence.preferences

import android.content.Context
import android.content.SharedPreferences
import com.f2prateek.rx.preferences2.RxSharedPreferences
import com.google.firebase.crashlytics.FirebaseCrashlytics
import io.reactivex.Observable

/**
 * Base for a preference file. A value that can't be read is reported, removed and replaced by a fallback.
 */
open class BasePreferences(context: Context, fileAffix: String) {

    /**
     * The affix keeps each subclass in its own file; for example, ".images" gives a file name
     * ending in fs_prefs_file.images.
     */
    private val PREFS_FILE_KEY = "com.ralderio.fieldsense.settings.fs_prefs_file$fileAffix"
    private val preferences: SharedPreferences =
        context.getSharedPreferences(PREFS_FILE_KEY, Context.MODE_PRIVATE)
    private val rxPreferences = RxSharedPreferences.create(preferences)

    /**
     * Applies the lambda to a fresh editor and commits it synchronously, returning commit's
     * success flag, so the caller waits until the write is done.
     */
    protected fun edit(lambda: SharedPreferences.Editor.() -> Unit): Boolean {
        return preferences.edit().apply(lambda).commit()
    }

    protected fun clearPreference(key: String): Boolean {
        return edit {
            remove(key)
        }
    }

    /**
     * Removes every key present at the time of the call in a single commit.
     */
    fun clear(): Boolean {
        return edit {
            preferences.all.keys.forEach { remove(it) }
        }
    }

    /**
     * An exception from the read, such as one raised when the key holds another type, is recorded
     * and the key removed before the fallback is returned.
     */
    protected fun getString(key: String, defaultValue: String = ""): String? {
        var result: String?
        try {
            result = preferences.getString(key, defaultValue)
        } catch (e: Exception) {
            FirebaseCrashlytics.getInstance().recordException(e)
            clearPreference(key)
            result = ""
        }
        return result
    }

    protected fun getBoolean(key: String, defaultValue: Boolean = false): Boolean {
        var result: Boolean
        try {
            result = preferences.getBoolean(key, defaultValue)
        } catch (e: Exception) {
            FirebaseCrashlytics.getInstance().recordException(e)
            clearPreference(key)
            result = false
        }
        return result
    }

    /**
     * With no default passed, -1 is returned for an absent key.
     */
    protected fun getInteger(key: String, defaultValue: Int = -1): Int {
        var result: Int
        try {
            result = preferences.getInt(key, defaultValue)
        } catch (e: Exception) {
            FirebaseCrashlytics.getInstance().recordException(e)
            clearPreference(key)
            result = -1
        }
        return result
    }

    protected fun getFloat(key: String, defaultValue: Float = -1f): Float {
        var result: Float
        try {
            result = preferences.getFloat(key, defaultValue)
        } catch (e: Exception) {
            FirebaseCrashlytics.getInstance().recordException(e)
            clearPreference(key)
            result = -1f
        }
        return result
    }

    protected fun getStringSet(key: String, defaultValue: Set<String> = LinkedHashSet()): Set<String> {
        var result: Set<String>?
        try {
            result = preferences.getStringSet(key, defaultValue)
            // A null result becomes an empty set, so callers always receive a non-null set.
            if (result == null){
                result = LinkedHashSet()
            }
        } catch (e: Exception) {
            FirebaseCrashlytics.getInstance().recordException(e)
            clearPreference(key)
            result = LinkedHashSet()
        }
        // Both paths above assign a non-null set, so this assertion holds.
        return result!!
    }

    /**
     * Each stream reads the same file as the getters above and emits again when the key changes.
     */
    protected fun getStringObservable(key: String): Observable<String> {
        return rxPreferences.getString(key).asObservable()
    }

    protected fun getStringSetObservable(key: String): Observable<Set<String>> {
        return rxPreferences.getStringSet(key).asObservable()
    }

    protected fun getIntObservable(key: String): Observable<Int> {
        return rxPreferences.getInteger(key).asObservable()
    }

    protected fun getBooleanObservable(key: String): Observable<Boolean> {
        return rxPreferences.getBoolean(key).asObservable()
    }

}
