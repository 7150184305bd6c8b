package com.ralderio.fieldsense.view.activities.weather

import com.ralderio.fieldsense.model.enums.DisplayLevel
import com.ralderio.fieldsense.model.realm.Field
import com.ralderio.fieldsense.utils.FieldTextRenderer.Entry
import com.ralderio.fieldsense.utils.FieldTextRenderer.Level
import com.ralderio.fieldsense.view.utils.boldFont
import com.ralderio.fieldsense.view.utils.lightFont
import com.ralderio.fieldsense.viewmodel.EditCropsState
import com.google.maps.android.data.Geometry
import com.google.maps.android.data.geojson.GeoJsonFeature
import com.google.maps.android.data.geojson.GeoJsonLayer
import com.google.maps.android.data.geojson.GeoJsonPoint
import com.google.maps.android.data.geojson.GeoJsonPointStyle
import kotlinx.coroutines.CoroutineScope

/**
 * EditCropsActivityRefreshFieldTextClosure calculates the text that should be rendered over the
 * field and rerenders it.
 *
 * @param field Field that needs to render its text again.
 * @param layer Layer that should hold the text.
 */
internal class EditCropsActivityRefreshFieldTextClosure(
        private val activity: EditCropsActivity,
        private val field: Field,
        private val layer: GeoJsonLayer) : suspend (CoroutineScope) -> Unit? {

    override suspend fun invoke(scope: CoroutineScope): Unit? {
        // Check if this field is selected to determine the textual representation.
        val fieldName = field.getFieldName()
        // Only a selected field, while more fields are being picked, shows the view model's
        // pending crop and date instead of its own stored values.
        val isAnticipation = activity.viewModel.isSelected(field)
                && activity.viewModel.getState().value == EditCropsState.SELECT_MORE
        val levels = when (isAnticipation) {
            // In this case, the field is selected and a crop type has been chosen.
            true -> {
                // Assumes a crop type is always chosen in this state. A null value throws here.
                val cropType = activity.getString(activity.viewModel.getSelectedCropType().value!!.titleRes)
                val sowingDate = activity.viewModel.getSowingDate().value
                val levels = when (sowingDate) {
                    // No sowing date has been selected yet.
                    null -> listOf(
                            Level(),
                            Level(listOf(Entry(cropType, boldFont))),
                            Level(listOf(Entry(cropType, boldFont))),
                            Level(listOf(Entry(fieldName, lightFont), Entry(cropType,
                                    boldFont)))
                    )
                    // A sowing date has been selected.
                    else -> {
                        val parsedSowingString = activity.viewModel.dateFormatter
                                .print(sowingDate)
                        listOf(
                                Level(),
                                Level(listOf(Entry(cropType, boldFont))),
                                Level(listOf(Entry(cropType, boldFont),
                                        Entry(parsedSowingString, lightFont))),
                                Level(listOf(Entry(fieldName, lightFont),
                                        Entry(cropType, boldFont),
                                        Entry(parsedSowingString, lightFont)))
                        )
                    }
                }
                levels
            }
            // In this case, the field is already connected to a crop type.
            false -> {
                val cropType = activity.getString(field.croptype.titleRes)
                val sowingDate = field.sowing
                val levels = listOf(
                        Level(),
                        Level(listOf(Entry(cropType, boldFont))),
                        Level(),
                        Level()
                )
                if (sowingDate != null) {
                    val parsedSowingString = activity.viewModel.dateFormatter
                            .print(sowingDate.time)
                    // Level 3 repeats level 2 plus the date, so [crop] becomes [crop, date].
                    // Without a sowing date it stays empty.
                    levels[DisplayLevel.LEVEL3.index].entries = levels[DisplayLevel.LEVEL2.index].entries.plus(Entry(parsedSowingString, lightFont))
                }
                // Must run after the date step. Level 4 is the name plus level 3, giving [name,
                // crop, date], or only [name] when no date is set.
                levels[DisplayLevel.LEVEL4.index].entries = listOf(Entry(fieldName, lightFont)).plus(levels[DisplayLevel.LEVEL3.index].entries)

                levels
            }
        }
        // If there is no icon for the current display level, nothing is added and null is
        // returned.
        val icon = activity.fieldTextRenderer.getIcon(levels, activity.mapDisplayLevelUtil.displayLevel.value) ?: return null

        // Create a new text representation.
        val pointName = "point:${field.fieldId}"
        // The field must have a polygon. The text is anchored at its centroid.
        val pointCoordinates = field.polygon!!.centroid()
        val pointGeometry: Geometry<*> = GeoJsonPoint(pointCoordinates)
        val textFeature = GeoJsonFeature(pointGeometry, pointName, null, null)
        val pointStyle = GeoJsonPointStyle()
        // The feature is built on the calling thread, but the registry and layer are changed only
        // on the UI thread.
        activity.runOnUiThread {
            // Style the new text representation.
            pointStyle.apply {
                setIcon(icon)
                setDraggable(false)
            }
            textFeature.pointStyle = pointStyle
            // Register the new text representation and add it to the layer.
            activity.points[pointName] = textFeature
            layer.addFeature(textFeature)
        }
        // This is returned before the posted block runs, so the feature may not be on the layer
        // yet.
        return Unit
    }
}
