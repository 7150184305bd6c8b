/*
 * Builds and toggles the map legend for the weather fields screen. The constructor looks up the
 * legend views in the given layout, wires the show/hide button, and observes the view model's
 * current layer with the fragment as lifecycle owner. Each layer value clears the container, turns
 * that layer's enum values into LegendEntry rows of color and label, sets the title, and inflates
 * one row per entry. The show flag is shared between the click listener and showLegends.
 */
package com.ralderio.fieldsense.view.views

import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import com.ralderio.fieldsense.R
import com.ralderio.fieldsense.model.analysis.FungusRisk
import com.ralderio.fieldsense.model.analysis.PestRisk
import com.ralderio.fieldsense.model.analysis.SowingState
import com.ralderio.fieldsense.view.fragments.weather.fields.WeatherFieldsFragment
import com.ralderio.fieldsense.view.fragments.weather.fields.WeatherFieldsViewModel
import com.ralderio.fieldsense.view.fragments.weather.fields.WeatherFieldsViewModel.FieldWeatherLayer

/**
 * The fragment serves as the lifecycle owner and as the source of context, and the work is skipped
 * while it has no context.
 */
class FieldMapLegend(
  private val fragment: WeatherFieldsFragment,
  viewModel: WeatherFieldsViewModel,
  private val layout: ConstraintLayout
) {


  // The main container of the map legend that contains all other
  private val container = layout.findViewById<LinearLayout>(R.id.fields_map_legend_container)
  // Map legend title
  private val title = layout.findViewById<TextView>(R.id.fields_map_legend_title)
  // The card view layout that can be disabled/enabled to show/hide the legend, and is used to display it properly
  private val cardView = layout.findViewById<CardView>(R.id.fields_map_legend_cardView)
  // The card view that can be used to show/hide the legend
  private val buttonCardView = layout.findViewById<CardView>(R.id.fields_map_legend_button_cardview)
  // The image view that is used to show the legend's show/hide button
  private val imageView = layout.findViewById<ImageView>(R.id.fields_map_legend_imageview)

  init {
    // Each tap flips the flag, and showLegends then switches the card's visibility and the button
    // icon together.
    buttonCardView.setOnClickListener {
      show = !show
      this.showLegends(show)
    }

    // This also fires for the current value once the fragment is started. If there is no context,
    // the previous rows are left as they are.
    viewModel.getCurrentLayer().observe(fragment, Observer { layer ->
      fragment.context?.let { context ->
        container.removeAllViews()
        val entries = ArrayList<LegendEntry>()
        if (layer != null) {
          when (layer) {
            // Every FungusRisk except PROTECTED gets a row. PROTECTED's label is merged into
            // NONE's row as "none / protected" and uses NONE's color. NO_DATA is shown as
            // "inactive / no data".
            FieldWeatherLayer.SEPTORIA -> {
              FungusRisk.values().forEach { risk ->
                var stringRes = context.getString(risk.labelRes)
                if (risk == FungusRisk.NONE) {
                  stringRes = String.format(
                    "%s / %s",
                    stringRes,
                    context.getString(FungusRisk.PROTECTED.labelRes)
                  )
                } else if (risk == FungusRisk.NO_DATA) {
                  stringRes = String.format(
                    "%s / %s",
                    context.getString(R.string.general__inactive),
                    stringRes
                  )
                }
                // PROTECTED is skipped because its label already appears in the NONE row.
                if (risk != FungusRisk.PROTECTED) {
                  entries.add(LegendEntry(risk.colorRes, stringRes))
                }
              }
            }
            // Every SowingState gets a row, and NO_DATA's label is prefixed with the inactive
            // string.
            FieldWeatherLayer.SEEDING -> {
              SowingState.values().forEach { state ->
                var stringRes = context.getString(state.stringRes)
                if (state == SowingState.NO_DATA) {
                  stringRes = String.format(
                    "%s / %s",
                    context.getString(R.string.general__inactive),
                    stringRes
                  )
                }
                entries.add(LegendEntry(state.colorRes, stringRes))
              }
            }
            // These three layers share one legend that is filtered by severity.
            FieldWeatherLayer.FRIT_FLY,
            FieldWeatherLayer.CABBAGE_ROOT_FLY,
            FieldWeatherLayer.BRASSICA_POD_MIDGE -> {
              // Risks of severity 2 are left out of these layers' legends
              PestRisk.values().filter { it.severity != 2 }.forEach { risk ->
                var stringRes = context.getString(risk.labelRes)
                if (risk == PestRisk.NO_DATA) {
                  stringRes = String.format(
                    "%s / %s",
                    context.getString(R.string.general__inactive),
                    stringRes
                  )
                }
                entries.add(LegendEntry(risk.colorRes, stringRes))
              }
            }
            // Unlike the layers above, this layer lists every PestRisk, including those of
            // severity 2.
            FieldWeatherLayer.MEADOW_GRASS_GALL_MIDGE -> {
              PestRisk.values().forEach { risk ->
                var stringRes = context.getString(risk.labelRes)
                if (risk == PestRisk.NO_DATA) {
                  stringRes = String.format(
                    "%s / %s",
                    context.getString(R.string.general__inactive),
                    stringRes
                  )
                }
                entries.add(LegendEntry(risk.colorRes, stringRes))
              }
            }
            else -> {
              // Nothing
            }
          }
        }

        // Display titles first
        title.text = context.getString(layer.labelRes)

        // Then display values below the title
        entries.forEach { (colorRes, label, iconRes) ->
          val layout =
            LayoutInflater.from(context).inflate(R.layout.fields_map_legend_item, container, false)
          // No entry built above sets iconRes, so rows currently take the color-swatch branch.
          if (iconRes != null) {
            layout.findViewById<ImageView>(R.id.fields_map_legend_item_imageview)
              .setImageDrawable(ContextCompat.getDrawable(context, iconRes))
          } else {
            layout.findViewById<ImageView>(R.id.fields_map_legend_item_imageview)
              .setBackgroundColor(ContextCompat.getColor(context, colorRes))
          }
          val text = layout.findViewById<TextView>(R.id.fields_map_legend_item_label)
          text.text = label

          // Rows are inflated without attaching and then added in entry order, which follows each
          // enum's declaration order.
          container.addView(layout)
        }
        // After the rows change, the card must be measured again so that it fits the new number of
        // rows.
        cardView.invalidate()
        cardView.requestLayout()
      }
    })
  }

  /**
   * Destructured positionally as colorRes, label and iconRes; iconRes defaults to null, which
   * means a plain color swatch is used.
   */
  data class LegendEntry(val colorRes: Int, val label: String, val iconRes: Int? = null)

  // State object
  private var show = true

  /**
   * Does nothing if the fragment has no context, and then the flag and the UI can disagree until
   * the next tap.
   */
  private fun showLegends(show: Boolean) {
    fragment.context?.let { context ->
      if (show) {
        cardView.visibility = View.VISIBLE
        imageView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_close_black))
      } else {
        cardView.visibility = View.GONE
        imageView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_info_outline))
      }
    }
  }

}
