/*
 * Shows a fungus risk analysis as a short RecyclerView list: a chart card, a strip of risk-level
 * cards, and a bottom part that depends on the optional field and on whether the analysis is
 * protected. getItemCount and getItemViewType together fix the layout. Positions 0 and 1 are
 * always chart and state. Position 2 is a protected card when a field is given and the analysis is
 * protected, and an info card otherwise. Position 3, an options card, exists only with a field and
 * no protection. onBindViewHolder sends each holder to its bind method; the chart bind builds two
 * stacked line charts that syncCharts keeps aligned horizontally during gestures, and the
 * protected card rebinds itself every 30 seconds.
 */
package com.ralderio.fieldsense.view.fragments.weather.data

import android.app.Activity
import android.graphics.Matrix
import android.os.Handler
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.HorizontalScrollView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.ralderio.fieldsense.R
import com.ralderio.fieldsense.model.analysis.FungusAnalysis
import com.ralderio.fieldsense.model.analysis.FungusRisk
import com.ralderio.fieldsense.model.enums.BucketWidth
import com.ralderio.fieldsense.model.realm.Field
import com.ralderio.fieldsense.view.utils.boldFont
import com.ralderio.fieldsense.view.utils.lightFont
import com.ralderio.fieldsense.view.utils.regularFont
import com.ralderio.fieldsense.view.views.CustomXAxis
import com.ralderio.fieldsense.weather.WeatherChartFactory
import com.ralderio.fieldsense.weather.WeatherHistoryConstants
import com.ralderio.fieldsense.weather.chart.builders.linechart.FSFungusLineDataGenerator
import com.ralderio.fieldsense.weather.chart.builders.linechart.FSLineChart
import com.ralderio.fieldsense.weather.chart.extras.StringAxisValueFormatter
import com.github.mikephil.charting.charts.LineChart
import com.github.mikephil.charting.data.LineDataSet
import com.github.mikephil.charting.listener.ChartTouchListener
import com.github.mikephil.charting.listener.OnChartGestureListener
import org.joda.time.DateTime
import java.util.Locale

/**
 * Every button callback goes through listener with a safe call, so with a null listener the
 * warning, adjust and treat taps do nothing.
 */
class FungusAnalysisAdapter(private val activity: Activity, val analysis: FungusAnalysis, val field: Field?, val listener: FungusAnalysisAdapterListener? = null) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * The type values are what getItemViewType returns; CHART and STATE are 0 and 1 so that
     * getItemViewType can return positions 0 and 1 unchanged.
     */
    enum class ViewType(val type: Int) {
        CHART(0),
        STATE(1),
        INFO(2),
        OPTIONS(3),
        PROTECTED(4),
    }

    /**
     * This is the number of x entries kept in view once the chart is longer than that;
     * bindChartViewHolder divides the chart width by it to get the zoom factor.
     */
    private val maxNumberOfEntryForMovingValues: Float = 7.0f

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {

        // Any view type that is not CHART, STATE, INFO or OPTIONS falls to the last branch and
        // inflates the protected layout.
        return if (viewType == ViewType.CHART.type) {
            // Chart
            val view = LayoutInflater.from(parent.context).inflate(R.layout.analysis_fungus_chart_item, parent, false)
            ChartViewHolder(view)
        } else if (viewType == ViewType.STATE.type) {
            // State
            val view = LayoutInflater.from(parent.context).inflate(R.layout.analysis_fungus_state_item, parent, false)
            StateViewHolder(view)
        } else if (viewType == ViewType.INFO.type) {
            // Info
            val view = LayoutInflater.from(parent.context).inflate(R.layout.analysis_fungus_info_item, parent, false)
            InfoViewHolder(view)
        } else if (viewType == ViewType.OPTIONS.type) {
            // Options
            val view = LayoutInflater.from(parent.context).inflate(R.layout.analysis_fungus_options_item, parent, false)
            OptionsViewHolder(view)
        } else {
            // Protected
            val view = LayoutInflater.from(parent.context).inflate(R.layout.analysis_fungus_protected_item, parent, false)
            ProtectedViewHolder(view)
        }
    }

    /**
     * Worked mapping: with a field and no protection, positions 0 to 3 give CHART, STATE, INFO,
     * OPTIONS. With a field and protection, position 2 gives PROTECTED. Without a field, position
     * 2 gives INFO.
     */
    override fun getItemViewType(position: Int): Int {
        return if (position > 1) {
            // Without a field getItemCount returns 3, so position 2 is the only position that
            // reaches this branch.
            if (field == null) {
                // Info without field
                ViewType.INFO.type
            } else {
                // This reads the same isProtected flag as getItemCount, and the two must agree so
                // that position 3 is only requested when OPTIONS is a valid answer.
                if (analysis.isProtected()) {
                    ViewType.PROTECTED.type
                } else {
                    if (position == 2) {
                        // Info
                        ViewType.INFO.type
                    } else {
                        // Options
                        ViewType.OPTIONS.type
                    }
                }
            }
        } else {
            // Chart and State
            position
        }
    }

    /**
     * Three items are chart, state and one info or protected card; the fourth item is the options
     * card.
     */
    override fun getItemCount(): Int {

        // Without field we don't need options
        return if (field == null || analysis.isProtected()) 3 else 4

    }

    /**
     * Dispatch uses the holder's own itemViewType rather than the position, so a recycled holder
     * is always bound by the method that matches its layout; an unknown type binds nothing.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val viewType = holder.itemViewType
        if (viewType == ViewType.CHART.type) {
            bindChartViewHolder(holder as ChartViewHolder)
        } else if (viewType == ViewType.STATE.type) {
            bindStateViewHolder(holder as StateViewHolder)
        } else if (viewType == ViewType.INFO.type) {
            bindInfoViewHolder(holder as InfoViewHolder)
        } else if (viewType == ViewType.OPTIONS.type) {
            bindOptionsViewHolder(holder as OptionsViewHolder)
        } else if (viewType == ViewType.PROTECTED.type) {
            bindProtectedViewHolder(holder as ProtectedViewHolder)
        }
    }

    /**
     * The scroll is posted 250 ms later rather than run at once, because layout.left is the card's
     * x position inside the strip, and that value is only set once the strip has been laid out.
     */
    private fun scrollToRiskCard(layout: ConstraintLayout, scrollView: HorizontalScrollView, status: FungusRisk) {

        val runnable = Runnable { scrollView.smoothScrollTo(layout.left, 0) };
        Handler().postDelayed(runnable, 250)

    }

    private fun bindStateViewHolder(holder: StateViewHolder) {

        // None
        holder.riskView1.setBackgroundResource(R.drawable.border_black_square)
        // The NONE card gets a black border drawable instead of a color fill, unlike the six
        // colored cards below it.
        holder.riskTextView1.text = activity.getString(FungusRisk.NONE.labelRes)

        // Protected, only with a field
        if (field != null) {
            // Protected
            holder.riskView2.setBackgroundColor(ContextCompat.getColor(activity, FungusRisk.PROTECTED.colorRes))
            // field is a constructor value, so every state card bound by this adapter takes the
            // same branch, either showing or hiding the protected card.
            holder.riskTextView2.text = activity.getString(FungusRisk.PROTECTED.labelRes)
        } else {
            // Hide layout
            holder.riskLayout2.visibility = View.GONE
        }

        // Low
        holder.riskView3.setBackgroundColor(ContextCompat.getColor(activity, FungusRisk.LOW.colorRes))
        holder.riskTextView3.text = activity.getString(FungusRisk.LOW.labelRes)

        // Medium
        holder.riskView4.setBackgroundColor(ContextCompat.getColor(activity, FungusRisk.MEDIUM.colorRes))
        holder.riskTextView4.text = activity.getString(FungusRisk.MEDIUM.labelRes)

        // Increased
        holder.riskView5.setBackgroundColor(ContextCompat.getColor(activity, FungusRisk.INCREASED.colorRes))
        holder.riskTextView5.text = activity.getString(FungusRisk.INCREASED.labelRes)

        // High
        holder.riskView6.setBackgroundColor(ContextCompat.getColor(activity, FungusRisk.HIGH.colorRes))
        holder.riskTextView6.text = activity.getString(FungusRisk.HIGH.labelRes)

        // Critical
        holder.riskView7.setBackgroundColor(ContextCompat.getColor(activity, FungusRisk.CRITICAL.colorRes))
        holder.riskTextView7.text = activity.getString(FungusRisk.CRITICAL.labelRes)

        // Scroll
        val currentRisk = analysis.currentRisk
        // Each risk level scrolls to its own card. Any other value, NONE included, scrolls to the
        // first card. For example, HIGH scrolls to riskLayout6.
        when (currentRisk) {
            FungusRisk.PROTECTED -> scrollToRiskCard(holder.riskLayout2, holder.scrollView, currentRisk)
            FungusRisk.LOW -> scrollToRiskCard(holder.riskLayout3, holder.scrollView, currentRisk)
            FungusRisk.MEDIUM -> scrollToRiskCard(holder.riskLayout4, holder.scrollView, currentRisk)
            FungusRisk.INCREASED -> scrollToRiskCard(holder.riskLayout5, holder.scrollView, currentRisk)
            FungusRisk.HIGH -> scrollToRiskCard(holder.riskLayout6, holder.scrollView, currentRisk)
            FungusRisk.CRITICAL -> scrollToRiskCard(holder.riskLayout7, holder.scrollView, currentRisk)
            else -> scrollToRiskCard(holder.riskLayout1, holder.scrollView, currentRisk)
        }
    }

    /**
     * Builds two line charts over the same hourly x range: a foreground with the analysis data
     * series and a background with threshold areas. It then aligns their viewports, wires gestures
     * so the background follows the foreground, zooms long charts to the newest entries and hides
     * the progress bar.
     */
    private fun bindChartViewHolder(holder: ChartViewHolder) {

        // Data
        val data = analysis.getData()
        // The factory is used only at the end, to attach each built chart to its container layout.
        val factory = WeatherChartFactory(activity)

        // Bucket width and color
        val bucketWidth = BucketWidth.ONEHOUR
        val dateTimeTypesColor: Int = activity.getColor(R.color.black)

        // Grab first and last index for chart
        val firstDate = (data.firstOrNull()?.timestamp ?: DateTime.now())
        // With empty data both ends fall back to now, so the bucket list spans just now to one
        // bucket width later.
        val lastDate = (data.lastOrNull()?.timestamp ?: DateTime.now())

        // Setup xLabels
        // Add one extra bucket after the last date
        val xValues = WeatherHistoryConstants.getBuckets(bucketWidth, firstDate, lastDate.plus(bucketWidth.width))
        // maxX is the index of the last bucket, so each bucket is one x unit; for example 25
        // buckets give a maxX of 24.
        val maxX: Float = (xValues.size - 1).toFloat()

        // Check if we should add a warning textview for last reseted hour
        val lastResetHour = analysis.getLastResetHour(data, lastDate)
        // A null reset hour hides the warning. Any other value shows it, forwards taps to the
        // listener and writes the hour count.
        if (lastResetHour != null) {
            // Show warning layout
            holder.warningContrainerLayout.visibility = View.VISIBLE
            holder.warningCardView.setOnClickListener {
                listener?.onWarningButtonPressed()
            }

            // Special case if only one hour is since last reset
            if (lastResetHour == 1) {
                // Singular
                val singularhString = activity.getString(R.string.weather_data_analysis__septoria_risk_analysis_hour_since_reset).toLowerCase(Locale.getDefault())
                holder.resetTextView.text = "%d %s".format(lastResetHour, singularhString)
            } else {
                // Plural
                val pluralString = activity.getString(R.string.weather_data_analysis__septoria_risk_analysis_hours_since_reset).toLowerCase(Locale.getDefault())
                // Only exactly one hour takes the singular string; every other count, 0 included,
                // uses the plural text with the number in front, for example "5 " followed by the
                // lowercased plural string.
                holder.resetTextView.text = "%d %s".format(lastResetHour, pluralString)
            }
        } else {
            // Make sure that warning layout is hide
            holder.warningContrainerLayout.visibility = View.GONE
        }

        // Setup line data
        val linedataGeneratorRiskBackground = FSFungusLineDataGenerator(activity)
        // Foreground series are drawn black at line width 1.5 in linear mode; each entry's x is
        // placed from firstDate.millis and the one-hour bucket width, so it shares the bucket
        // indices used for maxX.
        val lineDataSetsBackground = linedataGeneratorRiskBackground.createLineDataSets(
                data,
                listOf(),
                null,
                dateTimeTypesColor,
                1.5f,
                firstDate.millis, bucketWidth.width, LineDataSet.Mode.LINEAR)

        // Create
        val lineChart = FSLineChart.Builder(activity)
                .setXMinimum(0f)
                .setXMaximum(maxX)
                .setYMinimum(-0.005f)
                .addDataSets(lineDataSetsBackground)
                .build()
                .chart

        // X-Axis
        lineChart.xAxis.valueFormatter = StringAxisValueFormatter(WeatherHistoryConstants.getXStringValuesFromTime(xValues))
        lineChart.xAxis.setDrawGridLines(false)
        // Labels are off on both charts; the holder's chartXAxis is set up from the foreground
        // chart at the end of this method and is refreshed on its gestures.
        lineChart.xAxis.setDrawLabels(false)

        // Setup graph 2 - background risk lines
        val linedataGeneratorInnerChart = FSFungusLineDataGenerator(activity)
        // This runs after the foreground chart is built because it reads that chart's left-axis
        // maximum. The threshold bands and the background y range then match the foreground's
        // vertical scale.
        val lineDataSets = linedataGeneratorInnerChart.createBackgroundDataSet(
                data,
                analysis.fungus.thresholds,
                analysis.currentTreatment,
                firstDate.millis,
                bucketWidth.width,
                lineChart.axisLeft.axisMaximum
        )
        // Create Line Chart

        // Create
        val lineChartBackground = FSLineChart.Builder(activity)
                .setXMinimum(0f)
                .setXMaximum(maxX)
                .setYMinimum(-0.005f)
                .setYMaximum(lineChart.axisLeft.axisMaximum)
                .addDataSets(lineDataSets)
                .build()
                .chart

        // An empty no-data text keeps the background chart from drawing a message while it has no
        // data.
        lineChartBackground.setNoDataText("")

        lineChartBackground.xAxis.valueFormatter = StringAxisValueFormatter(WeatherHistoryConstants.getXStringValuesFromTime(xValues))
        lineChartBackground.xAxis.setDrawLabels(false)
        lineChartBackground.xAxis.setDrawGridLines(false)
        // Grid lines come from the background chart only. The next step copies the foreground's
        // viewport offsets so both plot areas cover the same pixel rectangle and the grid lines up
        // with the data.
        lineChartBackground.axisLeft.setDrawGridLines(true)

        // Ensure both have same viewportHandler offset
        lineChartBackground.setViewPortOffsets(
                lineChart.viewPortHandler.offsetLeft(),
                lineChart.viewPortHandler.offsetTop(),
                lineChart.viewPortHandler.offsetRight(),
                lineChart.viewPortHandler.offsetBottom())

        // Get touch listener
        lineChart.setOnChartGestureListener(object : OnChartGestureListener {
            // Only the custom x-axis is refreshed when a gesture ends; the background was already
            // synced during scale and translate.
            override fun onChartGestureEnd(me: MotionEvent?, lastPerformedGesture: ChartTouchListener.ChartGesture?) {
                holder.chartXAxis.onChartChange()
            }

            // Scaling and panning refresh the custom axis and copy the foreground's horizontal
            // transform to the background, so threshold bands stay under the data while moving.
            override fun onChartScale(me: MotionEvent?, scaleX: Float, scaleY: Float) {
                holder.chartXAxis.onChartChange()
                syncCharts(lineChart, lineChartBackground)
            }

            // Flings, taps and long presses are ignored and do not resync the charts.
            override fun onChartFling(me1: MotionEvent?, me2: MotionEvent?, velocityX: Float, velocityY: Float) {}
            override fun onChartSingleTapped(me: MotionEvent?) {}
            override fun onChartGestureStart(me: MotionEvent?, lastPerformedGesture: ChartTouchListener.ChartGesture?) {}
            override fun onChartDoubleTapped(me: MotionEvent?) {}
            override fun onChartLongPressed(me: MotionEvent?) {}
            override fun onChartTranslate(me: MotionEvent?, dX: Float, dY: Float) {
                holder.chartXAxis.onChartChange()
                syncCharts(lineChart, lineChartBackground)
            }
        })

        // View
        factory.addChartToView(lineChart, holder.chartHolderLayoutForeground)
        // Each chart goes into its own container in the chart card.
        factory.addChartToView(lineChartBackground, holder.chartHolderLayoutBackground)

        // Right edge of the chart plus half an entry
        val xChartMax = lineChart.xChartMax + 0.5f

        // Move into view for move range as set by maximum
        if (xChartMax > this.maxNumberOfEntryForMovingValues) {
            // The zoom factor is the chart width divided by 7 entries. For example, a last index
            // of 48 gives xChartMax 48.5 and a factor of about 6.93, so about 7 entries fill the
            // view. Both charts are zoomed and moved to the right edge so the newest hours show
            // first.
            val movedView = xChartMax / this.maxNumberOfEntryForMovingValues
            lineChart.zoom(movedView, 0f, xChartMax, 0f)
            lineChart.moveViewToX(xChartMax)

            lineChartBackground.zoom(movedView, 0f, xChartMax, 0f)
            lineChartBackground.moveViewToX(xChartMax)

            // After the programmatic zoom, scaling is turned off on both charts so the view can
            // only be panned; charts of 7 entries or fewer skip this block and keep the builder's
            // scale setting.
            lineChart.setScaleEnabled(false)
            lineChartBackground.setScaleEnabled(false)
        }

        // Setup X-Axis
        holder.chartXAxis.setup(lineChart, analysis.getTypes())

        // Update views
        holder.progressBar.visibility = View.GONE
    }


    /**
     * Copies only the x scale, x translation and x skew of the main chart's 3x3 touch matrix into
     * the other chart. The other chart keeps its own y values, so only horizontal zoom and scroll
     * are mirrored. refresh with invalidate set to true applies the matrix and redraws.
     */
    private fun syncCharts(mainChart: LineChart, otherChart: LineChart) {

        val mainChartMatrix = FloatArray(9)
        val otherChartMatrix = FloatArray(9)

        // Get value from main chart
        mainChart.viewPortHandler.matrixTouch.getValues(mainChartMatrix)

        // Get matrix from otherChart
        val otherTransformMatrix: Matrix = otherChart.viewPortHandler.matrixTouch
        otherTransformMatrix.getValues(otherChartMatrix)

        // Set all values
        otherChartMatrix[Matrix.MSCALE_X] = mainChartMatrix[Matrix.MSCALE_X]
        otherChartMatrix[Matrix.MTRANS_X] = mainChartMatrix[Matrix.MTRANS_X]
        otherChartMatrix[Matrix.MSKEW_X] = mainChartMatrix[Matrix.MSKEW_X]

        otherTransformMatrix.setValues(otherChartMatrix)

        otherChart.viewPortHandler.refresh(otherTransformMatrix, otherChart, true)
    }

    private fun bindInfoViewHolder(holder: InfoViewHolder) {
        // The info card shows fixed string resources and does not read the analysis.
        holder.titleTextView.text = activity.getString(R.string.weather_data_analysis__fungus_treatment_of_title)
        holder.contentTextView.text = activity.getString(R.string.weather_data_analysis__fungus_treatment_of_info)
    }

    private fun bindOptionsViewHolder(holder: OptionsViewHolder) {

        // Listeners are set on every bind, replacing the previous ones on a recycled holder.
        holder.adjustButton.setOnClickListener {
            listener?.onAdjustButtonPressed()
        }
        holder.treatButton.setOnClickListener {
            listener?.onTreatButtonPressed()
        }
    }

    /**
     * Writes the current countdown text and then queues the same bind again 30 seconds later,
     * which keeps the countdown refreshing in a loop.
     */
    private fun bindProtectedViewHolder(holder: ProtectedViewHolder) {

        holder.contentTextView.text = analysis.getProtectionCountDown()

        // Rebind to refresh the countdown
        holder.itemView.removeCallbacks(holder.refreshRunnable)
        holder.itemView.postDelayed(holder.refreshRunnable, 30000) // Update once every 30 seconds.

    }

    /**
     * Holds the chart card's containers, custom axis, progress bar and warning views; fonts are
     * applied once when the holder is created, not on every bind.
     */
    inner class ChartViewHolder(mView: View) : RecyclerView.ViewHolder(mView) {

        // Items
        val titleTextView: TextView = mView.findViewById(R.id.graph_title_text_view)
        val chartHolderLayoutBackground: LinearLayout = mView.findViewById(R.id.chart_holder_background)
        val chartHolderLayoutForeground: LinearLayout = mView.findViewById(R.id.chart_holder_foreground)
        /**
         * The custom x-axis is set up from the foreground chart at the end of bindChartViewHolder
         * and is refreshed by its gesture listener.
         */
        val chartXAxis: CustomXAxis = mView.findViewById(R.id.custom_x_axis)
        val progressBar: ProgressBar = mView.findViewById(R.id.progressBar)
        /**
         * The warning container is shown or hidden on every bind, so a recycled holder never keeps
         * a stale warning.
         */
        val warningContrainerLayout: ConstraintLayout = mView.findViewById(R.id.warning_container_layout)
        val warningCardView: CardView = mView.findViewById(R.id.warning_cardview)
        val warningTextView: TextView = mView.findViewById(R.id.warning_textview)
        val resetTextView: TextView = mView.findViewById(R.id.reset_textview)

        // Init
        init {
            titleTextView.typeface = boldFont
            warningTextView.typeface = boldFont
            resetTextView.typeface = lightFont
        }
    }

    /**
     * Holds the seven risk cards in the strip's order, NONE, PROTECTED, LOW, MEDIUM, INCREASED,
     * HIGH, CRITICAL. Each card has a layout used as the scroll target, a color swatch and a
     * title.
     */
    inner class StateViewHolder(mView: View) : RecyclerView.ViewHolder(mView) {

        // Items
        val scrollView: HorizontalScrollView = mView.findViewById(R.id.scrollview)

        val riskLayout1: ConstraintLayout = mView.findViewById(R.id.risk1_layout)
        val riskView1: View = mView.findViewById(R.id.risk1_view)
        val riskTextView1: TextView = mView.findViewById(R.id.risk1_title)

        val riskLayout2: ConstraintLayout = mView.findViewById(R.id.risk2_layout)
        val riskView2: View = mView.findViewById(R.id.risk2_view)
        val riskTextView2: TextView = mView.findViewById(R.id.risk2_title)

        val riskLayout3: ConstraintLayout = mView.findViewById(R.id.risk3_layout)
        val riskView3: View = mView.findViewById(R.id.risk3_view)
        val riskTextView3: TextView = mView.findViewById(R.id.risk3_title)

        val riskLayout4: ConstraintLayout = mView.findViewById(R.id.risk4_layout)
        val riskView4: View = mView.findViewById(R.id.risk4_view)
        val riskTextView4: TextView = mView.findViewById(R.id.risk4_title)

        val riskLayout5: ConstraintLayout = mView.findViewById(R.id.risk5_layout)
        val riskView5: View = mView.findViewById(R.id.risk5_view)
        val riskTextView5: TextView = mView.findViewById(R.id.risk5_title)

        val riskLayout6: ConstraintLayout = mView.findViewById(R.id.risk6_layout)
        val riskView6: View = mView.findViewById(R.id.risk6_view)
        val riskTextView6: TextView = mView.findViewById(R.id.risk6_title)

        val riskLayout7: ConstraintLayout = mView.findViewById(R.id.risk7_layout)
        val riskView7: View = mView.findViewById(R.id.risk7_view)
        val riskTextView7: TextView = mView.findViewById(R.id.risk7_title)

        // Init
        init {
            riskTextView1.typeface = regularFont
            riskTextView2.typeface = regularFont
            riskTextView3.typeface = regularFont
            riskTextView4.typeface = regularFont
            riskTextView5.typeface = regularFont
            riskTextView6.typeface = regularFont
            riskTextView7.typeface = regularFont
        }
    }

    /**
     * Holds the title and body text views of the info card, with bold and regular fonts set when
     * the holder is created.
     */
    inner class InfoViewHolder(mView: View) : RecyclerView.ViewHolder(mView) {

        // Items
        val titleTextView: TextView = mView.findViewById(R.id.fungus_bottom_item_title_textview)
        val contentTextView: TextView = mView.findViewById(R.id.fungus_bottom_item_content_textview)
        // Init
        init {
            titleTextView.typeface = boldFont
            contentTextView.typeface = regularFont
        }
    }

    /**
     * Holds the adjust and treat buttons; their click handlers are attached in
     * bindOptionsViewHolder.
     */
    inner class OptionsViewHolder(mView: View) : RecyclerView.ViewHolder(mView) {

        // Items
        val adjustButton: Button = mView.findViewById(R.id.adjust_button)
        val treatButton: Button = mView.findViewById(R.id.treat_button)

        // Init
        init {
            adjustButton.typeface = boldFont
            treatButton.typeface = boldFont
        }
    }

    inner class ProtectedViewHolder(mView: View) : RecyclerView.ViewHolder(mView) {

        // Items
        val titleTextView: TextView = mView.findViewById(R.id.title_textview)
        val contentTextView: TextView = mView.findViewById(R.id.content_textview)
        /**
         * The runnable is created once per holder, so removeCallbacks in bindProtectedViewHolder
         * matches the same instance that postDelayed queued earlier.
         */
        val refreshRunnable = Runnable { bindProtectedViewHolder(this) }

        // Init
        init {
            titleTextView.typeface = boldFont
            contentTextView.typeface = boldFont
        }
    }
}
