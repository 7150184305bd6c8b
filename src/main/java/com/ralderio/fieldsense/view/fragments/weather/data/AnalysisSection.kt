/*
 * Groups analysis items under a title and subtitle string resource; the init block only assigns
 * the constructor arguments to read-only properties.
 */
package com.ralderio.fieldsense.view.fragments.weather.data

import com.ralderio.fieldsense.model.analysis.IAnalysisItemBase

class AnalysisSection(titleRes: Int, subtitleRes: Int, items: List<IAnalysisItemBase>) {
    val items: List<IAnalysisItemBase>
    val titleRes: Int
    val subtitleRes: Int

    init {
        this.titleRes = titleRes
        this.subtitleRes = subtitleRes
        this.items = items
    }
}
