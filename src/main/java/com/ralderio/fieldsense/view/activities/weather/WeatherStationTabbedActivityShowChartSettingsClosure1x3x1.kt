/*
 * Logs an analytics event named WHSCompareYear each time the listened switch changes state, with
 * the new checked value stored under WHSCompareYearValue.
 */
package com.ralderio.fieldsense.view.activities.weather

import android.os.Bundle
import android.widget.CompoundButton
import com.ralderio.fieldsense.repository.service.AnalyticsService

object WeatherStationTabbedActivityShowChartSettingsClosure1x3x1 : CompoundButton.OnCheckedChangeListener {

    /**
     * Only logs the change; the checked state is not saved anywhere here.
     */
    override fun onCheckedChanged(compoundButton: CompoundButton, isChecked: Boolean) {
        val bundle = Bundle()
        bundle.putBoolean("WHSCompareYearValue", isChecked)

        AnalyticsService.instance.logEvent("WHSCompareYear", bundle)
    }
}
