/*
 * Accepts fetched user settings and does nothing with them.
 */
package com.ralderio.fieldsense.repository.service

import io.reactivex.functions.Consumer

internal object KanisaClientGetUserSettingsClosure : Consumer<Map<String, Any>> {
    override fun accept(new: Map<String, Any>) {}
}
