/*
 * Lays out a sowing analysis as a three-row RecyclerView list: a summary row, a legend of sowing
 * states and a soil temperature chart. getItemViewType maps positions 0, 1 and 2 onto the ViewType
 * values, onCreateViewHolder inflates the matching layout, and onBindViewHolder dispatches to one
 * bind method per type. Every bind method reads the same SowingAnalysis, whose sowingState drives
 * the summary colors and decides which legend card is raised. The chart row depends on the
 * optional WeatherChart passed in and shows a progress bar while it is null.
 */
package com.ralderio.fieldsense.view.fragments.weather.data

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.ralderio.fieldsense.R
import com.ralderio.fieldsense.model.analysis.SowingAnalysis
import com.ralderio.fieldsense.model.analysis.SowingState
import com.ralderio.fieldsense.view.utils.boldFont
import com.ralderio.fieldsense.view.utils.regularFont
import com.ralderio.fieldsense.view.views.PercentageView
import com.ralderio.fieldsense.viewholders.ChartViewHolder
import com.ralderio.fieldsense.viewholders.StateViewHolder
import com.ralderio.fieldsense.weather.WeatherChart
import com.ralderio.fieldsense.weather.WeatherChartFactory
import java.util.Locale
import kotlin.math.max

class SowingAnalysisAdapter(
    private val activity: Activity,
    val analysis: SowingAnalysis,
    private val chartData: WeatherChart?
) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    companion object {
        /**
         * These values go to View.setElevation, so they are in pixels; the raised card marks the
         * current sowing state.
         */
        private const val CARD_INACTIVE_STATE_ELEVATION = 0f
        private const val CARD_ACTIVE_STATE_ELEVATION = 8f
    }

    /**
     * The type numbers double as row positions: getItemViewType returns the value whose number
     * equals the position.
     */
    enum class ViewType(val type: Int) {
        TOP(0), STATE(1), CHART(2)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == ViewType.TOP.type) {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.fragment_analysis_sowing_item, parent, false)
            TopViewHolder(view)
        } else if (viewType == ViewType.STATE.type) {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.fragment_analysis_state_item, parent, false)
            StateViewHolder(view)
        } else {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.fragment_analysis_graph_item, parent, false)
            ChartViewHolder(view)
        }
    }

    /**
     * Fixed at three rows, one per ViewType, whatever the analysis holds.
     */
    override fun getItemCount(): Int {
        return 3
    }

    /**
     * Position 0 gives TOP, 1 gives STATE, and any other position, here only 2, gives CHART.
     */
    override fun getItemViewType(position: Int): Int {
        return if (position == ViewType.TOP.type) {
            ViewType.TOP.type
        } else {
            if (position == ViewType.STATE.type) {
                ViewType.STATE.type
            } else {
                ViewType.CHART.type
            }
        }
    }

    /**
     * The casts rely on onCreateViewHolder having built the holder class that matches the same
     * type number.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder.itemViewType == ViewType.TOP.type) {
            bindTopViewHolder(holder as TopViewHolder)
        } else if (holder.itemViewType == ViewType.STATE.type) {
            bindStateViewHolder(holder as StateViewHolder)
        } else if (holder.itemViewType == ViewType.CHART.type) {
            bindChartViewHolder(holder as ChartViewHolder)
        }
    }

    /**
     * Fonts are set once at creation, since recycled holders keep them across binds.
     */
    inner class TopViewHolder(mView: View) : RecyclerView.ViewHolder(mView) {
        private val leftTitleTextView: TextView = mView.findViewById(R.id.top_left_title_textview)
        val leftContentTextView: TextView = mView.findViewById(R.id.top_left_content_textview)
        private val rightTitleTextView: TextView = mView.findViewById(R.id.top_right_title_textview)
        val rightContentTextView: TextView = mView.findViewById(R.id.top_right_content_textview)
        val indicatorCardView: CardView = mView.findViewById(R.id.indicator_cardview)
        val indicatorTextView: TextView = mView.findViewById(R.id.indicator_textview)
        val stabilityFirstIndicatorView: PercentageView =
            mView.findViewById(R.id.stability_first_indicator_view)
        val stabilitySecondIndicatorView: PercentageView =
            mView.findViewById(R.id.stability_second_indicator_view)

        init {
            leftTitleTextView.typeface = boldFont
            leftContentTextView.typeface = regularFont
            rightTitleTextView.typeface = boldFont
            rightContentTextView.typeface = regularFont
            indicatorTextView.typeface = boldFont
        }
    }

    private fun bindTopViewHolder(holder: TopViewHolder) {
        val state = analysis.sowingState

        holder.indicatorCardView.setCardBackgroundColor(
            ContextCompat.getColor(
                activity,
                state.colorRes
            )
        )
        // String.format without a Locale uses the device default, so the decimal separator follows
        // the device locale; an optimal temperature of 12.34 prints with one decimal as 12.3.
        holder.leftContentTextView.text = String.format(
            "%s: %.1f%s",
            activity.getString(R.string.analysis_state__optimal),
            analysis.cropSowing.optimalTemperature,
            activity.getString(R.string.general__celcius_unit)
        )

        // toInt truncates toward zero, so a stability of 3.9 shows as 3 days.
        val stability = analysis.cropSowing.stability.toInt()

        if (stability > 1) {
            holder.rightContentTextView.text =
                String.format(
                    "%d %s",
                    stability,
                    activity.getString(R.string.general__24_days)
                        .lowercase(
                            Locale.getDefault()
                        )
                )
        } else {
            holder.rightContentTextView.text =
                String.format(
                    "%d %s",
                    stability,
                    activity.getString(R.string.general__24_days)
                        .lowercase(
                            Locale.getDefault()
                        )
                )
        }

        holder.indicatorTextView.text =
            String.format(
                "%.1f %s",
                analysis.currentTemperature,
                activity.getString(R.string.general__celcius_unit)
            )

        holder.stabilityFirstIndicatorView.colorRes =
            ContextCompat.getColor(activity, state.colorRes)

        holder.stabilitySecondIndicatorView.colorRes =
            ContextCompat.getColor(activity, state.colorRes)

        (holder.indicatorCardView.layoutParams as ConstraintLayout.LayoutParams).also {
            // matchConstraintPercentWidth takes a fraction of the parent's width, so a percent of
            // 0.5 makes the card half as wide. The params are assigned back so the view lays
            // itself out again with the new width.
            it.matchConstraintPercentWidth = analysis.percent
            holder.indicatorCardView.layoutParams = it
        }

        // With stable at 1 or more, the first bar is full and the second shows
        // cropSowing.stability as a share of stable: a stability of 2 and a stable of 4 give 50. A
        // negative share is clamped to 0, and a share of 0 is then drawn as a full bar.
        if (analysis.stable >= 1f) {
            holder.stabilityFirstIndicatorView.percentage = 100f
            val diff = max(analysis.cropSowing.stability / analysis.stable, 0f) * 100f

            if (diff == 0f) {
                holder.stabilitySecondIndicatorView.percentage = 100f
            } else {
                holder.stabilitySecondIndicatorView.percentage = diff
            }
        } else {
            // Below 1, only the first bar fills, by the fraction of stable: 0.4 gives 40, and the
            // second bar stays empty.
            val percent = analysis.stable % 1

            holder.stabilityFirstIndicatorView.percentage = percent * 100f
            holder.stabilitySecondIndicatorView.percentage = 0f
        }
    }

    /**
     * The three legend cards always show UNSUITABLE, SUITABLE and OPTIMAL in that order, with
     * their colors and labels; only their elevation changes with the state.
     */
    private fun bindStateViewHolder(holder: StateViewHolder) {
        holder.stabilityCardView1.visibility = View.VISIBLE
        holder.stabilityIndicatorView1.setBackgroundColor(
            ContextCompat.getColor(
                activity,
                SowingState.UNSUITABLE.colorRes
            )
        )
        holder.stabilityTextView1.text = activity.getString(SowingState.UNSUITABLE.stringRes)
        holder.stabilityCardView2.visibility = View.VISIBLE
        holder.stabilityIndicatorView2.setBackgroundColor(
            ContextCompat.getColor(
                activity,
                SowingState.SUITABLE.colorRes
            )
        )
        holder.stabilityTextView2.text = activity.getString(SowingState.SUITABLE.stringRes)
        holder.stabilityCardView3.visibility = View.VISIBLE
        holder.stabilityIndicatorView3.setBackgroundColor(
            ContextCompat.getColor(
                activity,
                SowingState.OPTIMAL.colorRes
            )
        )
        holder.stabilityTextView3.text = activity.getString(SowingState.OPTIMAL.stringRes)

        when (analysis.sowingState) {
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
                // Every state other than UNSUITABLE and SUITABLE raises the third card, the
                // OPTIMAL one.
                holder.stabilityCardView1.elevation = CARD_INACTIVE_STATE_ELEVATION
                holder.stabilityCardView2.elevation = CARD_INACTIVE_STATE_ELEVATION
                holder.stabilityCardView3.elevation = CARD_ACTIVE_STATE_ELEVATION
            }
        }
    }

    /**
     * chartData is a constructor value, so while it is null this row keeps its progress bar for
     * the adapter's whole life; showing the chart takes a new adapter.
     */
    private fun bindChartViewHolder(holder: ChartViewHolder) {
        holder.titleTextView.text = activity.getText(R.string.general__soil_temperature)

        chartData?.let {
            holder.progressBar.visibility = View.GONE

            // A new factory and line chart are built on every bind of this row, filled from the
            // weather data and the analysis, then placed in chartHolderLayout.
            WeatherChartFactory(activity)
                .also { factory ->
                    factory.createLineChart().also { chart ->
                        factory.setSowingAnalysisLineData(chart, it, analysis)
                        factory.addChartToView(chart, holder.chartHolderLayout)
                    }
                }
        } ?: run {
            holder.progressBar.visibility = View.VISIBLE
        }
    }
}
