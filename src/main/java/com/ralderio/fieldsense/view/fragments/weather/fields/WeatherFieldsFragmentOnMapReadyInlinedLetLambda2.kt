/*
 * Opens FieldOverviewActivity for the field behind a tapped map feature, looking the field up in
 * the view model's current field list.
 */
package com.ralderio.fieldsense.view.fragments.weather.fields

import android.content.Intent
import androidx.fragment.app.FragmentActivity
import com.ralderio.fieldsense.view.activities.weather.FieldOverviewActivity
import com.google.android.gms.maps.GoogleMap
import com.google.maps.android.data.Feature
import com.google.maps.android.data.Layer
import java.io.Serializable

internal class WeatherFieldsFragmentOnMapReadyInlinedLetLambda2(
    private val act: FragmentActivity,
    private val fragment: WeatherFieldsFragment,
    private val map: GoogleMap
) : Layer.OnFeatureClickListener {
    override fun onFeatureClick(feature: Feature) {
        // feature ids have the form "<prefix>:<fieldId>"
        val field =
            fragment.viewModel.getFields().value?.find { it.fieldId == feature.id.split(":")[1].toLong() }
        field?.let {
            // The result comes back to act under request code 1001.
            act.startActivityForResult(
                Intent(
                    act,
                    FieldOverviewActivity::class.java
                ).apply { putExtra("FIELD_INTENT", field as Serializable) },
                1001
            )
        }
    }
}
