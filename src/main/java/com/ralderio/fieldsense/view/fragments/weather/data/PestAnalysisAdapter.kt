/*
 * Drives a three-row RecyclerView for one PestAnalysis: a risk indicator row, a row of risk-level
 * cards and a growing degree days chart. getItemViewType maps each position straight to a
 * ViewType, onCreateViewHolder inflates the matching layout, and onBindViewHolder casts the holder
 * back and hands it to the bind method for that row. Every row reads from the shared analysis
 * property and takes its strings and colours from the activity. The state row also schedules a
 * delayed horizontal scroll to the card for the current risk.
 */
package com.ralderio.fieldsense.view.fragments.weather.data

import android.app.Activity
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.HorizontalScrollView
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.ralderio.fieldsense.R
import com.ralderio.fieldsense.model.analysis.PestAnalysis
import com.ralderio.fieldsense.model.analysis.PestRisk
import com.ralderio.fieldsense.model.weather.HistorySensorDataType
import com.ralderio.fieldsense.repository.service.WeatherHistoryData
import com.ralderio.fieldsense.view.utils.boldFont
import com.ralderio.fieldsense.viewholders.ChartViewHolder
import com.ralderio.fieldsense.viewholders.StateViewHolder
import com.ralderio.fieldsense.weather.PestAnalysisChart
import com.ralderio.fieldsense.weather.WeatherChartFactory

import org.joda.time.DateTime

class PestAnalysisAdapter(private val activity: Activity,
                          val analysis: PestAnalysis) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * TOP and STATE get their own layouts, and any other view type falls through to the chart
     * layout.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val viewHolder: RecyclerView.ViewHolder
        if (viewType == ViewType.TOP.type) {
            viewHolder = TopViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.fragment_analysis_pest_item, parent, false))
        } else if (viewType == ViewType.STATE.type) {
            viewHolder = StateViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.fragment_analysis_state_item, parent, false))
        } else {
            viewHolder = ChartViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.fragment_analysis_graph_item, parent, false))
        }

        return viewHolder
    }

    /**
     * ViewType numbers double as positions, so position 0 gives TOP, 1 gives STATE, and 2 or any
     * higher position gives CHART.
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

    /**
     * Each holder is cast to the class that onCreateViewHolder built for its view type, so both
     * methods must stay in step.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val viewType = holder.itemViewType

        if (viewType == ViewType.TOP.type) {
            bindTopViewHolder(holder as TopViewHolder)
        } else if (viewType == ViewType.STATE.type) {
            bindStateViewHolder(holder as StateViewHolder)
        } else if (viewType == ViewType.CHART.type) {
            bindChartViewHolder(holder as ChartViewHolder)
        }
    }

    /**
     * Waits 250 ms on a Handler bound to the calling thread's Looper, then reads the card's
     * coordinates and posts the scroll to the scroll view. NONE and LOW scroll to the card's left
     * edge, while MEDIUM, HIGH and NO_DATA scroll to its right edge, so a card at left 300 and
     * right 500 scrolls to x 500 for HIGH.
     */
    private fun scrollToRiskCard(card: CardView, scrollView: HorizontalScrollView, risk: PestRisk) {
        Handler().postDelayed({
            val x: Int = when (risk) {
                PestRisk.NONE -> card.left
                PestRisk.LOW -> card.left
                PestRisk.MEDIUM -> card.right
                PestRisk.HIGH -> card.right
                PestRisk.NO_DATA -> card.right
            }
            scrollView.post { scrollView.scrollTo(x, card.top) }
        }, 250)
    }

    private fun bindTopViewHolder(holder: TopViewHolder) {
        val thresholdAnalysis = analysis.currentThreshold
        val risk = thresholdAnalysis.risk
        val thresholds = analysis.cropPest.thresholds
        // The generation label appears only when at least one threshold belongs to generation 2;
        // INVISIBLE hides it but keeps its space in the layout.
        val hasSecondGeneration = thresholds.any { it.generation == 2 }
        if (hasSecondGeneration) {
            holder.indicatorLabel.visibility = View.VISIBLE
            holder.indicatorLabel.text = String.format(activity.getString(R.string.weather_data_analysis__pest_generation_formatted), thresholdAnalysis.generation)
        } else {
            holder.indicatorLabel.visibility = View.INVISIBLE
        }
        holder.indicatorCardText.text = String.format(activity.getString(R.string.weather_data_analysis__pest_risk_of_attack_formatted),
                activity.getString(risk.labelRes)
        )

        val params = holder.indicatorCardProgress.layoutParams as ConstraintLayout.LayoutParams
        // matchConstraintPercentWidth takes a fraction of the constrained width, so a progress of
        // 0.4 makes the coloured card 40% as wide as its constraints allow.
        params.matchConstraintPercentWidth = analysis.getProgressTowardsNextThreshold()
        // The params are assigned back so the view takes up the new width.
        holder.indicatorCardProgress.layoutParams = params
        holder.indicatorCardProgress.setCardBackgroundColor(
                ContextCompat.getColor(activity, risk.colorRes)
        )
    }

    /**
     * Every bind sets all four legend colours and labels, then shows and raises the cards
     * according to the analysis.
     */
    private fun bindStateViewHolder(holder: StateViewHolder) {
        val thresholdAnalysis = analysis.currentThreshold
        val risk = thresholdAnalysis.risk

        holder.stabilityIndicatorView1.setBackgroundColor(ContextCompat.getColor(activity, PestRisk.NONE.colorRes))
        holder.stabilityTextView1.text = activity.getString(PestRisk.NONE.labelRes)
        holder.stabilityIndicatorView2.setBackgroundColor(ContextCompat.getColor(activity, PestRisk.LOW.colorRes))
        holder.stabilityTextView2.text = activity.getString(PestRisk.LOW.labelRes)
        holder.stabilityIndicatorView3.setBackgroundColor(ContextCompat.getColor(activity, PestRisk.MEDIUM.colorRes))
        holder.stabilityTextView3.text = activity.getString(PestRisk.MEDIUM.labelRes)
        holder.stabilityIndicatorView4.setBackgroundColor(ContextCompat.getColor(activity, PestRisk.HIGH.colorRes))
        holder.stabilityTextView4.text = activity.getString(PestRisk.HIGH.labelRes)

        // This loop only makes cards visible for the risk levels that appear among the thresholds;
        // it never hides a card, and NO_DATA thresholds change nothing.
        for (threshold in analysis.cropPest.thresholds) {
            val tRisk = threshold.risk
            when (tRisk) {
                PestRisk.NONE -> holder.stabilityCardView1.visibility = View.VISIBLE
                PestRisk.LOW ->  holder.stabilityCardView2.visibility = View.VISIBLE
                PestRisk.MEDIUM ->  holder.stabilityCardView3.visibility = View.VISIBLE
                PestRisk.HIGH ->  holder.stabilityCardView4.visibility = View.VISIBLE
                else -> {}
            }
        }


        // Exactly one card gets the active elevation and becomes the scroll target. For MEDIUM,
        // card 3 is raised to 8f, the others drop to 0f, and the view scrolls to card 3's right
        // edge.
        when (risk) {
            PestRisk.LOW -> {
                holder.stabilityCardView1.cardElevation = CARD_INACTIVE_STATE_ELEVATION
                holder.stabilityCardView2.cardElevation = CARD_ACTIVE_STATE_ELEVATION
                holder.stabilityCardView3.cardElevation = CARD_INACTIVE_STATE_ELEVATION
                holder.stabilityCardView4.cardElevation = CARD_INACTIVE_STATE_ELEVATION
                scrollToRiskCard(holder.stabilityCardView2, holder.scrollView, risk)
            }
            PestRisk.MEDIUM -> {
                holder.stabilityCardView1.cardElevation = CARD_INACTIVE_STATE_ELEVATION
                holder.stabilityCardView2.cardElevation = CARD_INACTIVE_STATE_ELEVATION
                holder.stabilityCardView3.cardElevation = CARD_ACTIVE_STATE_ELEVATION
                holder.stabilityCardView4.cardElevation = CARD_INACTIVE_STATE_ELEVATION
                scrollToRiskCard(holder.stabilityCardView3, holder.scrollView, risk)
            }
            PestRisk.HIGH -> {
                holder.stabilityCardView1.cardElevation = CARD_INACTIVE_STATE_ELEVATION
                holder.stabilityCardView2.cardElevation = CARD_INACTIVE_STATE_ELEVATION
                holder.stabilityCardView3.cardElevation = CARD_INACTIVE_STATE_ELEVATION
                holder.stabilityCardView4.cardElevation = CARD_ACTIVE_STATE_ELEVATION
                scrollToRiskCard(holder.stabilityCardView4, holder.scrollView, risk)
            }
            else -> {
                holder.stabilityCardView1.cardElevation = CARD_ACTIVE_STATE_ELEVATION
                holder.stabilityCardView2.cardElevation = CARD_INACTIVE_STATE_ELEVATION
                holder.stabilityCardView3.cardElevation = CARD_INACTIVE_STATE_ELEVATION
                holder.stabilityCardView4.cardElevation = CARD_INACTIVE_STATE_ELEVATION
                scrollToRiskCard(holder.stabilityCardView1, holder.scrollView, risk)

            }
        }
    }

    /**
     * A line chart is created on every bind, but it is only filled and attached when gddAnalysis
     * is present.
     */
    private fun bindChartViewHolder(holder: ChartViewHolder) {
        holder.titleTextView.text = String.format(
                "%s (%s)",
                activity.getText(R.string.weather_data_analysis__growing_degree_days),
                activity.getText(R.string.weather_data_analysis__growing_degree_days_short)
        )
        val factory = WeatherChartFactory(activity)
        val chart = factory.createLineChart()

        val thresholds = analysis.cropPest.thresholds
        val gddAnalysis = analysis.gddAnalysis
        if (gddAnalysis != null) {
            holder.progressBar.visibility = View.GONE
            // toInt truncates the sum toward zero, so 123.9 is shown as 123.
            holder.accumulatedTextView.text = gddAnalysis.sum.toInt().toString()

            val pestAnalysisChart = PestAnalysisChart(activity, thresholds)
            // The GDD history runs from the analysis start date up to the current time and carries
            // the analysis raw points, GDD points and sum.
            pestAnalysisChart.populateChart(chart, WeatherHistoryData(
                    HistorySensorDataType.GDD,
                    gddAnalysis.startDate,
                    DateTime.now(),
                    listOf(),
                    gddAnalysis.rawPoints,
                    gddAnalysis.gddPoints,
                    null,
                    gddAnalysis.sum
            )
            )
            factory.addChartToView(chart, holder.chartHolderLayout as ViewGroup)

        } else {
            // Without a GDD analysis, only the progress bar is shown and the accumulated text and
            // chart holder are left as they are.
            holder.progressBar.visibility = View.VISIBLE
        }
    }

    /**
     * The list always has the same three rows: top, state and chart.
     */
    override fun getItemCount(): Int {
        return 3
    }

    /**
     * These type values are also the adapter positions used in getItemViewType.
     */
    enum class ViewType private constructor(val type: Int) {
        TOP(0),
        STATE(1),
        CHART(2)
    }

    /**
     * Looks up the indicator views once per holder and gives the label and card text the bold
     * typeface.
     */
    inner class TopViewHolder(mView: View) : RecyclerView.ViewHolder(mView) {
        val indicatorLabel: TextView = mView.findViewById(R.id.pest_risk_indicator_label)
        val indicatorCardProgress: CardView = mView.findViewById(R.id.pest_risk_indicator_card_progress)
        val indicatorCardText: TextView = mView.findViewById(R.id.pest_risk_indicator_card_text)

        init {
            indicatorLabel.typeface = boldFont
            indicatorCardText.typeface = boldFont
        }
    }

    companion object {

        /**
         * Raw values passed to cardElevation: the card for the current risk is raised and the
         * other cards lie flat.
         */
        private const val CARD_ACTIVE_STATE_ELEVATION = 8.0f
        private const val CARD_INACTIVE_STATE_ELEVATION = 0.0f

    }

}
