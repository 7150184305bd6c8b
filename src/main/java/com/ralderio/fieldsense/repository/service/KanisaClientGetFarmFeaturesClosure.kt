/*
 * Saves the feature map from each emitted farm features object into the auth preferences.
 */
package com.ralderio.fieldsense.repository.service

import com.ralderio.fieldsense.repository.persistence.preferences.Preferences
import io.reactivex.functions.Consumer

internal object KanisaClientGetFarmFeaturesClosure: Consumer<FarmFeaturesTO> {

    override fun accept(to: FarmFeaturesTO) = Preferences.auth().saveFeatures(to.features)
}
