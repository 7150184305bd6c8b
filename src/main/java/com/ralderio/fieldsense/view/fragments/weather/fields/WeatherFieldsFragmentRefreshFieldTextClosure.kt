/*
 * Builds a text icon describing one field and places it as a point feature at the centroid of the
 * field's polygon on a GeoJSON layer. The text depends on the view model's current weather layer:
 * HIGHEST_PRIORITY puts the analysis status in bold, and any other layer puts the crop in bold.
 * The four text levels and the fragment's current display level go to fieldTextRenderer.getIcon,
 * and when no icon comes back nothing is added. The feature is stored in fragment.points and added
 * to the layer on the UI thread, and the result is null whenever no addition was scheduled.
 */
package com.ralderio.fieldsense.view.fragments.weather.fields

import com.ralderio.fieldsense.model.enums.CropType
import com.ralderio.fieldsense.model.realm.Field
import com.ralderio.fieldsense.utils.FieldTextRenderer
import com.ralderio.fieldsense.view.utils.boldFont
import com.ralderio.fieldsense.view.utils.lightFont
import com.google.maps.android.data.geojson.GeoJsonFeature
import com.google.maps.android.data.geojson.GeoJsonLayer
import com.google.maps.android.data.geojson.GeoJsonPoint
import com.google.maps.android.data.geojson.GeoJsonPointStyle
import kotlinx.coroutines.CoroutineScope

internal class WeatherFieldsFragmentRefreshFieldTextClosure(
    private val fragment: WeatherFieldsFragment,
    private val field: Field,
    private val layer: GeoJsonLayer
) : suspend (CoroutineScope) -> Unit? {
    override suspend fun invoke(scope: CoroutineScope): Unit? {
        val fieldName = field.getFieldName()
        // CropType.NONE yields null instead of a crop title.
        val crop = if (field.croptype == CropType.NONE) null else fragment.getString(field.croptype.titleRes)
        // Status and hint are null when the view model returns no string resource.
        val status = fragment.viewModel.getFieldAnalysisLabel(field)?.let { fragment.getString(it) }
        val hint = fragment.viewModel.getFieldDescriptionRes(field)?.let { fragment.getString(it) }
        // There are four levels; the first is empty and each one after it lists more entries for
        // the same field.
        val levels = when (fragment.viewModel.getCurrentLayer().value) {
            // In this branch the status appears from the second level on and the crop only in the
            // fourth, while the other branch makes the crop the bold entry throughout.
            WeatherFieldsViewModel.FieldWeatherLayer.HIGHEST_PRIORITY -> listOf(
                FieldTextRenderer.Level(),
                FieldTextRenderer.Level(
                    listOf(
                        FieldTextRenderer.Entry(
                            status,
                            boldFont
                        )
                    )
                ),
                FieldTextRenderer.Level(
                    listOf(
                        FieldTextRenderer.Entry(
                            fieldName,
                            lightFont
                        ),
                        FieldTextRenderer.Entry(
                            status,
                            boldFont
                        ),
                        FieldTextRenderer.Entry(
                            hint,
                            lightFont
                        )
                    )
                ),
                FieldTextRenderer.Level(
                    listOf(
                        FieldTextRenderer.Entry(
                            fieldName,
                            lightFont
                        ),
                        FieldTextRenderer.Entry(
                            crop,
                            lightFont
                        ),
                        FieldTextRenderer.Entry(
                            status,
                            boldFont
                        ),
                        FieldTextRenderer.Entry(
                            hint,
                            lightFont
                        )
                    )
                )
            )
            else -> listOf(
                FieldTextRenderer.Level(),
                FieldTextRenderer.Level(
                    listOf(
                        FieldTextRenderer.Entry(
                            crop,
                            boldFont
                        )
                    )
                ),
                FieldTextRenderer.Level(
                    listOf(
                        FieldTextRenderer.Entry(
                            crop,
                            boldFont
                        ),
                        FieldTextRenderer.Entry(
                            hint,
                            lightFont
                        )
                    )
                ),
                FieldTextRenderer.Level(
                    listOf(
                        FieldTextRenderer.Entry(
                            fieldName,
                            lightFont
                        ),
                        FieldTextRenderer.Entry(
                            crop,
                            boldFont
                        ),
                        FieldTextRenderer.Entry(
                            hint,
                            lightFont
                        )
                    )
                )
            )
        }

        // displayLevel is null when mapDisplayLevelUtil is null, and that null goes to getIcon
        // unchanged.
        val img = fragment.fieldTextRenderer.getIcon(levels, fragment.mapDisplayLevelUtil?.displayLevel?.value)

        if (img != null) {
            val polygon = field.polygon

            // The polygon's centroid becomes the point geometry for the label.
            val osmCenter = polygon!!.centroid()
            val center = GeoJsonPoint(osmCenter)
            // The feature click listener splits this "point:<fieldId>" form on ':' to find the
            // field, so "point:17" maps back to fieldId 17.
            val id = "point:${field.fieldId}"
            val centerFeature = GeoJsonFeature(center, id, null, null)

            // The icon is not draggable, so the label stays at the centroid.
            val style = GeoJsonPointStyle().apply {
                icon = img
                isDraggable = false
            }

            centerFeature.pointStyle = style

            // the map layer may only be changed on the UI thread
            return fragment.activity?.runOnUiThread {
                // The feature is registered in points under the same id it carries, so the
                // fragment can reach it by that id.
                fragment.points[id] = centerFeature
                layer.addFeature(centerFeature)
            }
        }
        // This is reached only when getIcon gave no icon; a missing activity also yields null,
        // through the safe call above.
        return null
    }
}
