/*
 * Logs an analytics event named WHSSprayingConditions each time the listened switch changes state,
 * with the new checked value stored under WHSSprayingConditionsValue.
 */
package com.ralderio.fieldsense.view.activities.weather

import android.os.Bundle
import android.widget.CompoundButton
import com.ralderio.fieldsense.repository.service.AnalyticsService

object WeatherStationTabbedActivityShowChartSettingsClosure1x1x1 : CompoundButton.OnCheckedChangeListener {

    /**
     * Only logs the change; the checked state is not saved anywhere here.
     */
    override fun onCheckedChanged(compoundButton: CompoundButton, isChecked: Boolean) {
        val bundle = Bundle()
        bundle.putBoolean("WHSSprayingConditionsValue", isChecked)

        AnalyticsService.instance.logEvent("WHSSprayingConditions", bundle)
    }
}
