/*
 * Builds the app-side analysis of one field from the service transfer object. Names are mapped to
 * enums, the readings are converted to the user's units, and pest and Septoria results are
 * gathered into a single threat list. From those results it picks the map layer that should be
 * shown first. All the work happens in the constructor, and each step reads only the transfer
 * object and the values set before it.
 */
package com.ralderio.fieldsense.model.analysis

import com.ralderio.fieldsense.FieldSenseApplication
import com.ralderio.fieldsense.model.enums.CropType
import com.ralderio.fieldsense.repository.service.FieldAnalysisTO
import com.ralderio.fieldsense.utils.UnitConverter
import com.ralderio.fieldsense.view.fragments.weather.fields.WeatherFieldsViewModel

import java.io.Serializable

import org.joda.time.DateTime

class FieldAnalysis : Serializable {

    var fieldId: Long? = null

    var season: FieldAnalysisSeason? = null

    var current: FieldAnalysisCurrent? = null

    var seeding: FieldAnalysisSeeding? = null

    var summary: FieldAnalysisSummary? = null

    var threats: List<FieldAnalysisThreat> = emptyList()

    /**
     * Set once at the end of the constructor. It is SEEDING whenever seeding data exists,
     * otherwise the layer of the first threat, otherwise null.
     */
    var highestPriority: WeatherFieldsViewModel.FieldWeatherLayer? = null

    constructor(fieldAnalysisTO: FieldAnalysisTO, fieldId: Long) {
        this.fieldId = fieldId

        season = fieldAnalysisTO.season?.let {
            // valueOf throws if the crop name is not a CropType constant.
            val crop = it.crop?.let { CropType.valueOf(it) }
            val sowing = it.sowing?.let { DateTime(it) }

            FieldAnalysisSeason(crop, sowing)
        }

        val unitConverter = UnitConverter.getInstance(FieldSenseApplication.getInstance())

        // apply edits and keeps the transfer object's own instance. Building a second analysis
        // from the same object would convert the units a second time.
        current = fieldAnalysisTO.current?.apply {
            airTemp = unitConverter.convertTemperature(airTemp)
            windAvg = unitConverter.convertWindSpeed(windAvg)
            rain1h = unitConverter.convertPrecipitation(rain1h)
        }

        seeding = fieldAnalysisTO.seeding

        // Pests are added in service order and Septoria is added last, so the first entry decides
        // highestPriority when there is no seeding.
        threats = mutableListOf<FieldAnalysisThreat>().apply {
            fieldAnalysisTO.pests?.forEach { pest ->
                pest.risk?.let {
                    val type = Threat.valueOf(pest.type)
                    add(FieldAnalysisPest(type, type.getRisk(it), pest.progress))
                }
            }

            fieldAnalysisTO.septoria?.let { fungus ->
                fungus.risk?.let {
                    // Fungus progress arrives as a percentage and is scaled to a fraction, so 45
                    // becomes 0.45. Pest progress is kept as sent.
                    val progress = fungus.progress?.div(100f)
                    add(FieldAnalysisFungus(Threat.SEPTORIA, FungusRisk.valueOf(it), progress))
                }
            }
        }

        summary = fieldAnalysisTO.summary?.apply {
            soilTempMin = unitConverter.convertTemperature(soilTempMin)
            soilTempMax = unitConverter.convertTemperature(soilTempMax)

            airTempMin = unitConverter.convertTemperature(airTempMin)
            airTempMax = unitConverter.convertTemperature(airTempMax)

            rain = unitConverter.convertPrecipitation(rain)
        }

        highestPriority = when {
            seeding != null -> WeatherFieldsViewModel.FieldWeatherLayer.SEEDING
            threats.isNotEmpty() -> threats.firstOrNull()?.let {
                // The when must cover every Threat constant to produce a value, so a new constant
                // needs its own branch here.
                when (it.type) {
                    Threat.BRASSICA_POD_MIDGE -> WeatherFieldsViewModel.FieldWeatherLayer.BRASSICA_POD_MIDGE
                    Threat.FRIT_FLY -> WeatherFieldsViewModel.FieldWeatherLayer.FRIT_FLY
                    Threat.CABBAGE_ROOT_FLY -> WeatherFieldsViewModel.FieldWeatherLayer.CABBAGE_ROOT_FLY
                    Threat.MEADOW_GRASS_GALL_MIDGE -> WeatherFieldsViewModel.FieldWeatherLayer.MEADOW_GRASS_GALL_MIDGE
                    Threat.SEPTORIA -> WeatherFieldsViewModel.FieldWeatherLayer.SEPTORIA
                }
            }
            else -> null
        }
    }

    companion object {

        private const val findPestsByProgress = false
    }

}
