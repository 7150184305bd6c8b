/*
 * Builds the map label for one field and adds it to a GeoJSON layer as a point at the centroid of
 * the field's polygon. When invoked with a coroutine scope, it works out the field's connection
 * status and defines four text levels. The fragment's renderer draws an icon for the current
 * display level. The finished feature is then posted to the UI thread, stored in the fragment's
 * points map and added to the layer.
 */
package com.ralderio.fieldsense.view.fragments.weather.fields

import androidx.fragment.app.FragmentActivity
import com.ralderio.fieldsense.R
import com.ralderio.fieldsense.model.realm.Field
import com.ralderio.fieldsense.utils.FieldTextRenderer
import com.ralderio.fieldsense.view.utils.boldFont
import com.ralderio.fieldsense.view.utils.lightFont
import com.google.maps.android.data.geojson.GeoJsonFeature
import com.google.maps.android.data.geojson.GeoJsonLayer
import com.google.maps.android.data.geojson.GeoJsonPoint
import com.google.maps.android.data.geojson.GeoJsonPointStyle
import kotlinx.coroutines.CoroutineScope

internal class ConnectFieldsFragmentRefreshFieldTextClosure(
    private val fragment: ConnectFieldsFragment,
    private val field: Field,
    private val act: FragmentActivity,
    private val layer: GeoJsonLayer
) : suspend (CoroutineScope) -> Unit? {

    /**
     * Returns Unit once the feature has been posted. It returns null when the renderer gives no
     * drawable or the fragment has no activity.
     */
    override suspend fun invoke(scope: CoroutineScope): Unit? {
        val fieldName = field.getFieldName()
        val crop = fragment.getString(field.croptype.titleRes)
        // Expects the selected-fields value to be set, and looks the field up by its fieldId.
        val connected = fragment.viewModel.getSelectedFields().value!![field.fieldId] != null
        // Selection takes priority over the device link. For example, a field whose deviceId
        // points at another station but which is in the selection shows as connected.
        val connection =
            // First check if field is among the selected fields
            if (connected) act.getString(R.string.fields__connected)
            // Check weather station connection (weather device has it connected)
            else when {
                // When device has no connection - it was not connected
                field.deviceId == null -> act.getString(R.string.fields__not_connected)
                // When field is connected to another weather station
                field.deviceId != fragment.viewModel.weatherStation.id -> act.getString(R.string.fields__connected_elsewhere)
                // Otherwise field is just not connected
                else -> act.getString(R.string.fields__not_connected)
            }

        // The levels range from no entries, to connection only, to name plus connection, to name,
        // connection and crop. getIcon picks among them using the current display level.
        val level0 = FieldTextRenderer.Level()
        val level1 = FieldTextRenderer.Level(listOf(FieldTextRenderer.Entry(connection, boldFont)))
        val level2 = FieldTextRenderer.Level(listOf(FieldTextRenderer.Entry(fieldName, lightFont), FieldTextRenderer.Entry(connection, boldFont)))
        val level3 = FieldTextRenderer.Level(listOf(FieldTextRenderer.Entry(fieldName, lightFont), FieldTextRenderer.Entry(connection, boldFont), FieldTextRenderer.Entry(crop, lightFont)))
        val levels = listOf(level0, level1, level2, level3)

        val drawable = fragment.fieldTextRenderer.getIcon(levels, fragment.mapDisplayLevelUtil.displayLevel.value)

        if (drawable != null) {
            // Requires the field to have a polygon.
            val point = GeoJsonPoint(field.polygon!!.centroid())
            // The id uses the same "point:<fieldId>" key as the points map entry below.
            val feature = GeoJsonFeature(point, "point:${field.fieldId}", null, null)
            feature.pointStyle = GeoJsonPointStyle().apply {
                icon = drawable
                isDraggable = false
            }

            // The points map and the layer are changed only on the UI thread.
            return fragment.activity?.runOnUiThread {
                fragment.points["point:${field.fieldId}"] = feature
                layer.addFeature(feature)
            }
        }
        return null
    }
}
