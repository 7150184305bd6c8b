/*
 * Shows a pest analysis as a fixed list of three rows: a top risk indicator, a strip of risk-level
 * state cards, and a growing-degree-days chart. getItemViewType maps each position straight to a
 * view type, onCreateViewHolder inflates the matching layout, and onBindViewHolder dispatches on
 * the holder's view type to one bind method per row. Every row reads from the same
 * FieldPestAnalysis, and the top and state rows bind nothing when getCurrentCropRisk returns null.
 * After binding, the state row scrolls its horizontal strip to the card for the current risk,
 * after a delay.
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
import com.ralderio.fieldsense.model.analysis.FieldPestAnalysis
import com.ralderio.fieldsense.model.analysis.PestRisk
import com.ralderio.fieldsense.view.utils.boldFont
import com.ralderio.fieldsense.viewholders.ChartViewHolder
import com.ralderio.fieldsense.viewholders.StateViewHolder
import com.ralderio.fieldsense.weather.WeatherChartFactory
import kotlin.math.max
import kotlin.math.min

class FieldPestAnalysisAdapter(
    private val activity: Activity,
    val analysis: FieldPestAnalysis
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * The type ints double as adapter positions, because getItemViewType compares the position
     * directly against them.
     */
    enum class ViewType(val type: Int) {
        TOP(0),
        STATE(1),
        CHART(2)
    }

    companion object {
        /**
         * The card for the current risk gets the active elevation of 8, and the other three cards
         * lie flat at 0.
         */
        private const val CARD_INACTIVE_STATE_ELEVATION = 0f
        private const val CARD_ACTIVE_STATE_ELEVATION = 8f
    }

    /**
     * Holds the generation label, the card whose width fraction tracks the analysis progress, and
     * the risk-of-attack text, with both text views set to the bold font.
     */
    inner class TopViewHolder(
        mView: View
    ) : RecyclerView.ViewHolder(mView) {

        val indicatorLabel: TextView = mView.findViewById(R.id.pest_risk_indicator_label)
        val indicatorCardProgress: CardView = mView.findViewById(R.id.pest_risk_indicator_card_progress)
        val indicatorCardText: TextView = mView.findViewById(R.id.pest_risk_indicator_card_text)

        init {
            indicatorLabel.typeface = boldFont
            indicatorCardText.typeface = boldFont
        }
    }

    /**
     * Any view type other than 0 or 1 inflates the chart layout, so an unexpected type still
     * yields a ChartViewHolder.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view: View
        return when (viewType) {
            ViewType.TOP.type -> {
                view = LayoutInflater.from(parent.context).inflate(
                    R.layout.fragment_analysis_pest_item,
                    parent,
                    false
                )
                TopViewHolder(view)
            }
            ViewType.STATE.type -> {
                view = LayoutInflater.from(parent.context).inflate(
                    R.layout.fragment_analysis_state_item,
                    parent,
                    false
                )
                StateViewHolder(view)
            }
            else -> {
                view = LayoutInflater.from(parent.context).inflate(
                    R.layout.fragment_analysis_graph_item,
                    parent,
                    false
                )
                ChartViewHolder(view)
            }
        }
    }

    /**
     * Position 0 gives TOP, 1 gives STATE, and every other position gives CHART, which with an
     * item count of three means only position 2.
     */
    override fun getItemViewType(position: Int): Int {
        return when (position) {
            ViewType.TOP.type -> ViewType.TOP.type
            ViewType.STATE.type -> ViewType.STATE.type
            else -> ViewType.CHART.type
        }
    }

    /**
     * Dispatch uses holder.itemViewType rather than position; a type outside the three values
     * binds nothing.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val viewType = holder.itemViewType
        when (viewType) {
            ViewType.TOP.type -> bindTopViewHolder(holder as TopViewHolder)
            ViewType.STATE.type -> bindStateViewHolder(holder as StateViewHolder)
            ViewType.CHART.type -> bindChartViewHolder(holder as ChartViewHolder)
        }
    }

    // Delayed so the cards are laid out before their position is read
    private fun scrollToRiskCard(card: CardView, scrollView: HorizontalScrollView, risk: PestRisk) {
        // Card edges are read inside the delayed block, after layout. NONE and LOW scroll to the
        // card's left edge, while MEDIUM, HIGH and NO_DATA scroll to its right edge; for example,
        // a card spanning 300 to 500 with risk HIGH scrolls to x = 500.
        Handler().postDelayed({
            val xPos = when (risk) {
                PestRisk.NONE -> card.left
                PestRisk.LOW -> card.left
                PestRisk.MEDIUM -> card.right
                PestRisk.HIGH -> card.right
                PestRisk.NO_DATA -> card.right
            }
            // Posting again queues the scroll on the scroll view's own message queue, behind any
            // layout pass still pending there.
            scrollView.post { scrollView.scrollTo(xPos, card.top) }
        }, 250)
    }

    private fun bindTopViewHolder(holder: TopViewHolder) {
        // With no current risk, the whole bind is skipped and the row's views keep their inflated
        // or previously bound state.
        analysis.getCurrentCropRisk()?.also { risk ->
            if (analysis.hasMultipleGenerations()) {
                holder.indicatorLabel.visibility = View.VISIBLE
                // Relies on overview being non-null whenever hasMultipleGenerations is true; a
                // null generation leaves the label text unchanged.
                analysis.overview!!.generation?.also { generation ->
                    holder.indicatorLabel.text = String.format(
                        activity.getString(R.string.weather_data_analysis__pest_generation_formatted),
                        generation
                    )
                }
            } else {
                // INVISIBLE rather than GONE keeps the label's space, so the card below it does
                // not move.
                holder.indicatorLabel.visibility = View.INVISIBLE
            }

            val params = holder.indicatorCardProgress.layoutParams as ConstraintLayout.LayoutParams
            // Progress is clamped into the range 0.05 to 0.999 as a width fraction: 0.5 stays 0.5,
            // 0.01 becomes 0.05, 1.2 becomes 0.999, and a null overview or progress becomes 0,
            // then 0.05.
            params.matchConstraintPercentWidth = min(max(0.05f, analysis.overview?.progress ?: 0f), 0.999f)
            // Reassigning the params makes the card request a layout with the new percent width.
            holder.indicatorCardProgress.layoutParams = params
            holder.indicatorCardProgress.setCardBackgroundColor(
                ContextCompat.getColor(activity, risk.colorRes)
            )
            holder.indicatorCardText.text = String.format(
                activity.getString(R.string.weather_data_analysis__pest_risk_of_attack_formatted),
                activity.getString(risk.labelRes)
            )
        }
    }

    private fun bindStateViewHolder(holder: StateViewHolder) {
        // The four legend slots always get the fixed colour and label of NONE, LOW, MEDIUM and
        // HIGH, whatever the current risk is.
        analysis.getCurrentCropRisk()?.also { risk ->
            holder.stabilityIndicatorView1.setBackgroundColor(ContextCompat.getColor(activity, PestRisk.NONE.colorRes))
            holder.stabilityTextView1.text = activity.getString(PestRisk.NONE.labelRes)
            holder.stabilityIndicatorView2.setBackgroundColor(ContextCompat.getColor(activity, PestRisk.LOW.colorRes))
            holder.stabilityTextView2.text = activity.getString(PestRisk.LOW.labelRes)
            holder.stabilityIndicatorView3.setBackgroundColor(ContextCompat.getColor(activity, PestRisk.MEDIUM.colorRes))
            holder.stabilityTextView3.text = activity.getString(PestRisk.MEDIUM.labelRes)
            holder.stabilityIndicatorView4.setBackgroundColor(ContextCompat.getColor(activity, PestRisk.HIGH.colorRes))
            holder.stabilityTextView4.text = activity.getString(PestRisk.HIGH.labelRes)

            // A card is only ever made visible here for a risk listed by getRisks, while NO_DATA
            // and any other value are ignored. Cards not listed are never hidden by this loop, so
            // their visibility comes from the layout or from an earlier bind.
            for (pestRisk in analysis.getRisks()) {
                when (pestRisk) {
                    PestRisk.NONE -> {
                        holder.stabilityCardView1.visibility = View.VISIBLE
                    }
                    PestRisk.LOW -> {
                        holder.stabilityCardView2.visibility = View.VISIBLE
                    }
                    PestRisk.MEDIUM -> {
                        holder.stabilityCardView3.visibility = View.VISIBLE
                    }
                    PestRisk.HIGH -> {
                        holder.stabilityCardView4.visibility = View.VISIBLE
                    }
                    else -> {

                    }
                }
            }

            // Exactly one card is raised. NONE and NO_DATA both fall to the else branch, which
            // raises card 1 and scrolls to it; with NO_DATA, the scroll goes to card 1's right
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
    }

    private fun bindChartViewHolder(holder: ChartViewHolder) {
        // The title is built as the full name followed by the short name in parentheses.
        holder.titleTextView.text = java.lang.String.format(
            "%s (%s)",
            activity.getText(R.string.weather_data_analysis__growing_degree_days),
            activity.getText(R.string.weather_data_analysis__growing_degree_days_short)
        )
        // The accumulated value is truncated toward zero, so a gdd of 412.9 shows as "412"; with
        // no overview, the text is left as it was.
        analysis.overview?.also { pestOverview ->
            holder.accumulatedTextView.text = pestOverview.gdd.toInt().toString()
        }
        val factory = WeatherChartFactory(activity)
        // A chart already held by analysis.chart is reused. Otherwise a new line chart is created,
        // filled by analysis.createChart, and then added to the holder.
        analysis.chart?.also {
            factory.addChartToView(
                it,
                holder.chartHolderLayout
            )
        } ?: kotlin.run {
            factory.createLineChart().also { chart ->
                analysis.createChart(activity, chart, factory)
                factory.addChartToView(
                    chart,
                    holder.chartHolderLayout
                )
            }
        }
        // The progress bar is hidden only after one of the two chart paths has added its chart.
        holder.progressBar.visibility = View.GONE
    }

    override fun getItemCount(): Int {
        // The count is fixed at three rows, whatever the analysis contains.
        return 3
    }

}
