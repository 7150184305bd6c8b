/*
 * Hands each emitted farm settings object to a new SettingsParser, which reads and saves its
 * weather settings.
 */
package com.ralderio.fieldsense.repository.service

import com.ralderio.fieldsense.repository.persistence.preferences.SettingsParser
import io.reactivex.functions.Consumer

internal object KanisaClientGetFarmSettingsClosure: Consumer<FarmSettingsTO> {

    override fun accept(to: FarmSettingsTO) = SettingsParser().readAndSaveWeatherSettings(to)
}
