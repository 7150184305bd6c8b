/*
 * Base contract for analysis items: serializable and feature-keyed, with a localized title and a
 * validity check.
 */
package com.ralderio.fieldsense.model.analysis

import android.content.Context

import com.ralderio.fieldsense.model.interfaces.FeatureDigitalInterface

import java.io.Serializable

interface IAnalysisItemBase : Serializable, FeatureDigitalInterface {
    fun getTitle(context: Context): String

    fun isValid(): Boolean
}
