/*
 * Shows a field's seeding analysis as a RecyclerView of three fixed rows: a summary row, a row of
 * sowing-state labels and a soil-temperature chart. A row's position doubles as its view type, so
 * getItemViewType, onCreateViewHolder and onBindViewHolder together send position 0 to
 * TopViewHolder, 1 to StateViewHolder and 2 to ChartViewHolder. Every row reads the shared
 * analysis. When its seeding is null the list is empty, which keeps the non-null assertions in the
 * bind methods from running. The chart row reuses analysis.chart when it is set and otherwise
 * builds a line chart through WeatherChartFactory.
 */
package com.ralderio.fieldsense.view.fragments.weather.data

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.ralderio.fieldsense.R
import com.ralderio.fieldsense.model.analysis.FieldSeedingAnalysis
import com.ralderio.fieldsense.model.analysis.SowingState
import com.ralderio.fieldsense.view.utils.boldFont
import com.ralderio.fieldsense.view.utils.regularFont
import com.ralderio.fieldsense.view.views.PercentageView
import com.ralderio.fieldsense.viewholders.ChartViewHolder
import com.ralderio.fieldsense.viewholders.StateViewHolder
import com.ralderio.fieldsense.weather.WeatherChartFactory
import java.util.Locale
import kotlin.math.max
import kotlin.math.min

class FieldSeedingAnalysisAdapter(
        private val activity : Activity,
        val analysis : FieldSeedingAnalysis
) : RecyclerView.Adapter<RecyclerView.ViewHolder>(){

    /**
     * Each type value equals the adapter position of its row, which is what getItemViewType relies
     * on when it compares a position against these numbers.
     */
    enum class ViewType(val type : Int) {
        TOP(0),
        STATE(1),
        CHART(2)
    }

    companion object {
        /**
         * The card for the current sowing state gets the raised elevation and the other two get
         * zero, so only one card stands out at a time.
         */
        private const val CARD_ACTIVE_STATE_ELEVATION : Float = 8f
        private const val CARD_INACTIVE_STATE_ELEVATION : Float = 0f
    }

    /**
     * Typefaces are set once when the holder is built, so a later rebind only has to change text,
     * colours and sizes.
     */
    inner class TopViewHolder(mView : View) : RecyclerView.ViewHolder(mView) {
        private val leftTitleTextView : TextView = mView.findViewById(R.id.top_left_title_textview)
        val leftContentTextView : TextView = mView.findViewById(R.id.top_left_content_textview)
        private val rightTitleTextView : TextView = mView.findViewById(R.id.top_right_title_textview)
        val rightContentTextView : TextView = mView.findViewById(R.id.top_right_content_textview)
        val indicatorCardView : CardView = mView.findViewById(R.id.indicator_cardview)
        val indicatorTextView : TextView = mView.findViewById(R.id.indicator_textview)
        val stabilityContainerLayout : LinearLayout = mView.findViewById(R.id.stability_container)

        init{
            leftTitleTextView.typeface = boldFont
            leftContentTextView.typeface = regularFont
            rightTitleTextView.typeface = boldFont
            rightContentTextView.typeface = regularFont
            indicatorTextView.typeface = boldFont
        }
    }

    /**
     * Any view type other than TOP or STATE falls through to the chart layout.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            ViewType.TOP.type -> {
                val view = LayoutInflater.from(parent.context)
                        .inflate(R.layout.fragment_field_analysis_seeding_item, parent, false)
                TopViewHolder(view)
            }
            ViewType.STATE.type -> {
                val view = LayoutInflater.from(parent.context)
                        .inflate(R.layout.fragment_analysis_state_item, parent, false)
                StateViewHolder(view)
            }
            else -> {
                val view = LayoutInflater.from(parent.context)
                        .inflate(R.layout.fragment_analysis_graph_item, parent, false)
                ChartViewHolder(view)
            }
        }
    }

    /**
     * Position 0 maps to TOP, 1 to STATE, and every later position to CHART.
     */
    override fun getItemViewType(position: Int): Int {
        return if (position == ViewType.TOP.type) {
            ViewType.TOP.type
        } else if (position == ViewType.STATE.type) {
            ViewType.STATE.type
        } else {
            ViewType.CHART.type
        }
    }

    override fun getItemCount(): Int {
        // The list has rows only while seeding is present; the bind methods dereference seeding
        // with !! because of this.
        return if (analysis.seeding != null) 3 else 0
    }

    /**
     * itemViewType is the value getItemViewType returned, so each cast matches the holder class
     * that onCreateViewHolder built for that type.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder.itemViewType) {
            ViewType.TOP.type -> {
                bindTopViewHolder(holder as TopViewHolder)
            }
            ViewType.STATE.type -> {
                bindStateViewHolder(holder as StateViewHolder)
            }
            ViewType.CHART.type -> {
                bindChartViewHolder(holder as ChartViewHolder)
            }
        }
    }

    private fun bindTopViewHolder(holder : TopViewHolder) {
        val seeding = analysis.seeding!!

        // The indicator bar takes the colour resource of the current suitability state.
        holder.indicatorCardView.setCardBackgroundColor(
                ContextCompat.getColor(activity, seeding.suitability.colorRes)
        )

        // For a target of 8.0 this reads as the optimal label, then ": 8.0" and the Celsius unit;
        // String.format uses the default locale, so the decimal separator may be a comma.
        holder.leftContentTextView.text = String.format(
                "%s: %.1f%s",
                activity.getString(R.string.analysis_state__optimal),
                seeding.soilTempTarget,
                activity.getString(R.string.general__celcius_unit)
        )

        if (seeding.targetDays > 1) {
            // %.0f rounds to a whole number, so a target of 4.0 shows as "4" before the lowercased
            // days label.
            holder.rightContentTextView.text = String.format(
                    "%.0f %s",
                    seeding.targetDays,
                    activity.getString(R.string.general__24_days).lowercase(Locale.getDefault())
            )
        } else {
            holder.rightContentTextView.text = String.format(
                    "%.0f %s",
                    seeding.targetDays,
                    activity.getString(R.string.general__24_days).lowercase(Locale.getDefault())
            )
        }

        // The current soil temperature is shown with one decimal, for example 6.25 appears as
        // "6.3" (or "6,3" in a comma locale) followed by the unit.
        holder.indicatorTextView.text = String.format(
                "%.1f %s",
                seeding.soilTempCurrent,
                activity.getString(R.string.general__celcius_unit)
        )


        val params = holder.indicatorCardView.layoutParams as ConstraintLayout.LayoutParams
        // The progress is clamped to the range 0.05 to 0.999, so 0.0 gives 0.05, 0.4 stays 0.4 and
        // 1.2 gives 0.999; the bar never disappears and never takes the full width.
        params.matchConstraintPercentWidth = min(max(0.05f, seeding.progress), 0.999f)
        // The params are assigned back so the card picks up the new width percentage on its next
        // layout pass.
        holder.indicatorCardView.layoutParams = params

        // One indicator per target day, filled by the share of current days reached
        holder.stabilityContainerLayout.removeAllViews()
        if (seeding.targetDays > 0) {
            // toInt() truncates, so a target of 3.7 produces 3 indicators.
            for (i in 1..seeding.targetDays.toInt()) {
                val view = activity
                        .layoutInflater
                        .inflate(
                                R.layout.sowing_stability_indicator_item,
                                holder.stabilityContainerLayout,
                                false
                        )
                view.findViewById<PercentageView>(R.id.percentageView).colorRes =
                        ContextCompat.getColor(activity, seeding.suitability!!.colorRes)
                // With currentDays 2.5 and four indicators, i = 1 and 2 give 100, i = 3 gives 2.5
                // / 3 ≈ 83.3 and i = 4 gives 62.5.
                view.findViewById<PercentageView>(R.id.percentageView).percentage =
                        100f * (min(seeding.currentDays / i, 1f))
                holder.stabilityContainerLayout.addView(view)
            }
        }
    }

    private fun bindStateViewHolder(holder : StateViewHolder) {
        val seeding = analysis.seeding!!

        // All three state cards are shown and labelled the same way on every bind; only their
        // elevation below depends on the current state.
        holder.stabilityCardView1.visibility = View.VISIBLE
        holder.stabilityIndicatorView1.setBackgroundColor(ContextCompat.getColor(activity,
            SowingState.UNSUITABLE.colorRes))
        holder.stabilityTextView1.text = activity.getString(SowingState.UNSUITABLE.stringRes)
        holder.stabilityCardView2.visibility = View.VISIBLE
        holder.stabilityIndicatorView2.setBackgroundColor(ContextCompat.getColor(activity,
            SowingState.SUITABLE.colorRes))
        holder.stabilityTextView2.text = activity.getString(SowingState.SUITABLE.stringRes)
        holder.stabilityCardView3.visibility = View.VISIBLE
        holder.stabilityIndicatorView3.setBackgroundColor(ContextCompat.getColor(activity,
            SowingState.OPTIMAL.colorRes))
        holder.stabilityTextView3.text = activity.getString(SowingState.OPTIMAL.stringRes)

        // The else branch raises the third card for OPTIMAL and for any other value of
        // suitability.
        when (seeding.suitability) {
            SowingState.UNSUITABLE -> {
                holder.stabilityCardView1.elevation = CARD_ACTIVE_STATE_ELEVATION
                holder.stabilityCardView2.elevation = CARD_INACTIVE_STATE_ELEVATION
                holder.stabilityCardView3.elevation = CARD_INACTIVE_STATE_ELEVATION
            }
            SowingState.SUITABLE -> {
                holder.stabilityCardView1.elevation = CARD_INACTIVE_STATE_ELEVATION
                holder.stabilityCardView2.elevation = CARD_ACTIVE_STATE_ELEVATION
                holder.stabilityCardView3.elevation = CARD_INACTIVE_STATE_ELEVATION
            }
            else -> {
                holder.stabilityCardView1.elevation = CARD_INACTIVE_STATE_ELEVATION
                holder.stabilityCardView2.elevation = CARD_INACTIVE_STATE_ELEVATION
                holder.stabilityCardView3.elevation = CARD_ACTIVE_STATE_ELEVATION
            }
        }
    }

    /**
     * The chart row always shows the soil temperature title and hides its progress bar once a
     * chart has been added.
     */
    private fun bindChartViewHolder(chartViewHolder: ChartViewHolder) {

        // getText returns a CharSequence, so any styling in the string resource is kept.
        chartViewHolder.titleTextView.text = activity.getText(R.string.general__soil_temperature)

        // A new factory is created on each bind.
        val chartFactory = WeatherChartFactory(activity)
        if (analysis.chart != null) {
            chartFactory.addChartToView(chart = analysis.chart!!, view = chartViewHolder.chartHolderLayout)
        } else {
            // When the analysis has no chart yet, a fresh line chart is created and handed to
            // analysis.createChart before it is attached to the holder's layout.
            val newChart = chartFactory.createLineChart()
            analysis.createChart(activity, newChart)
            chartFactory.addChartToView(chart = newChart, view = chartViewHolder.chartHolderLayout)
        }
        // The progress bar is hidden only after addChartToView has returned, on either path.
        chartViewHolder.progressBar.visibility = View.GONE
    }
}
