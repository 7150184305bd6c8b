/*
 * Shows a heat-season analysis in a RecyclerView as three fixed rows: an overview row with start
 * and end progress indicators and a days-in-season count, a precipitation bar chart row, and a
 * growing-degree-days line chart that also plots temperature. onCreateViewHolder picks the layout
 * from getItemViewType, and onBindViewHolder sends each holder to bindOverviewHolder or
 * bindGraphHolder. Each chart bind builds a new chart from the point lists in analysis and maps
 * every timestamp to a fractional bucket index on the x axis. The adapter also listens for
 * gestures on the last precipitation chart it built. Every bind dereferences analysis.heatObject
 * with !!, so heatObject must be set before the list is bound.
 */
package com.ralderio.fieldsense.view.fragments.weather.data

import android.app.Activity
import android.content.Context
import android.graphics.PorterDuff
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.ralderio.fieldsense.FieldSenseApplication
import com.ralderio.fieldsense.R
import com.ralderio.fieldsense.model.analysis.HeatAnalysis
import com.ralderio.fieldsense.model.analysis.HeatSeasonState
import com.ralderio.fieldsense.model.enums.BucketWidth
import com.ralderio.fieldsense.model.weather.PrecipitationSensor2
import com.ralderio.fieldsense.repository.service.WeatherHistoryPoint
import com.ralderio.fieldsense.utils.roundTo
import com.ralderio.fieldsense.view.charts.ConfiguresDataSets
import com.ralderio.fieldsense.view.utils.boldFont
import com.ralderio.fieldsense.view.utils.italicFont
import com.ralderio.fieldsense.view.utils.regularFont
import com.ralderio.fieldsense.view.views.PercentageView
import com.ralderio.fieldsense.weather.WeatherChartFactory
import com.ralderio.fieldsense.weather.WeatherHistoryConstants
import com.ralderio.fieldsense.weather.chart.builders.barchart.toggleValues
import com.ralderio.fieldsense.weather.chart.builders.linechart.FSChartBuilderPointData
import com.ralderio.fieldsense.weather.chart.extras.BarChartValueFormatter
import com.ralderio.fieldsense.weather.chart.extras.StringAxisValueFormatter
import com.github.mikephil.charting.charts.BarChart
import com.github.mikephil.charting.charts.Chart
import com.github.mikephil.charting.charts.LineChart
import com.github.mikephil.charting.components.YAxis
import com.github.mikephil.charting.data.BarData
import com.github.mikephil.charting.data.BarDataSet
import com.github.mikephil.charting.data.BarEntry
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.LineData
import com.github.mikephil.charting.data.LineDataSet
import com.github.mikephil.charting.listener.ChartTouchListener
import com.github.mikephil.charting.listener.OnChartGestureListener

import java.text.SimpleDateFormat

import org.joda.time.DateTime
import org.joda.time.DateTimeZone
import org.joda.time.format.DateTimeFormat

/**
 * The adapter is its own chart gesture listener, but it registers only on the precipitation chart.
 * Replacing analysis has no effect on screen until the rows are bound again.
 */
class HeatAnalysisAdapter(private val activity: Activity, var analysis: HeatAnalysis) : RecyclerView.Adapter<RecyclerView.ViewHolder>(), OnChartGestureListener {

    /**
     * Holds the rain chart from the most recent bind of row 1 and is replaced on every rebind;
     * onChartScale reads it and does nothing while it is null.
     */
    private var precipitationChart: Chart<*>? = null
    private var weatherChartFactory = WeatherChartFactory(activity)
    /**
     * The number of x units (buckets) left visible after a chart is zoomed in. For example, a seek
     * of 20 gives a zoom factor of 20 / 5 = 4.
     */
    private val maxNumberOfEntryForMovingValues = 5.0f

    /**
     * OVERVIEW's type value 0 equals its adapter position, and getItemViewType relies on that.
     */
    enum class ViewType(val type: Int) { OVERVIEW(0), CHART(1) }

    /**
     * The init block fixes colours and fonts once per holder. Background and center views are
     * pinned at 100 percent, and only the progress views change during binding.
     */
    inner class OverviewViewHolder(mView: View) : RecyclerView.ViewHolder(mView) {
        val startTitleTextView: TextView = mView.findViewById(R.id.start_title_textview)
        val startBackgroundView: PercentageView = mView.findViewById(R.id.start_percentage_background_view)
        val startPercentageView: PercentageView = mView.findViewById(R.id.start_percentage_view)
        val startCenterView: PercentageView = mView.findViewById(R.id.start_center_view)
        val startCenterValueTextView: TextView = mView.findViewById(R.id.start_value_textView)
        val startDescriptionTextView: TextView = mView.findViewById(R.id.start_description_textview)
        val centerTitleTextView: TextView = mView.findViewById(R.id.center_title_textview)
        val centerAmountTextView: TextView = mView.findViewById(R.id.center_amount_textview)
        val endTitleTextView: TextView = mView.findViewById(R.id.end_title_textview)
        val endBackgroundView: PercentageView = mView.findViewById(R.id.end_percentage_background_view)
        val endPercentageView: PercentageView = mView.findViewById(R.id.end_percentage_view)
        val endCenterView: PercentageView = mView.findViewById(R.id.end_center_view)
        val endCenterValueTextView: TextView = mView.findViewById(R.id.end_value_textView)
        val endDescriptionTextView: TextView = mView.findViewById(R.id.end_description_textview)

        init {
            startTitleTextView.typeface = boldFont
            startDescriptionTextView.typeface = italicFont
            startBackgroundView.colorRes = ContextCompat.getColor(activity, R.color.gray_light)
            startBackgroundView.percentage = 100f
            startPercentageView.colorRes = ContextCompat.getColor(activity, R.color.colorPrimary)
            startCenterView.colorRes = ContextCompat.getColor(activity, R.color.white)
            startCenterView.percentage = 100f
            startCenterValueTextView.typeface = boldFont
            startCenterValueTextView.text = "0"

            centerTitleTextView.typeface = regularFont
            centerAmountTextView.typeface = boldFont
            centerAmountTextView.text = "0"

            endTitleTextView.typeface = boldFont
            endDescriptionTextView.typeface = italicFont
            endBackgroundView.colorRes = ContextCompat.getColor(activity, R.color.gray_light)
            endBackgroundView.percentage = 100f
            endPercentageView.colorRes = ContextCompat.getColor(activity, R.color.colorPrimary)
            endCenterView.colorRes = ContextCompat.getColor(activity, R.color.white)
            endCenterView.percentage = 100f
            endCenterValueTextView.typeface = boldFont
            endCenterValueTextView.text = "0"
        }

        /**
         * Marks the start phase as finished: the start progress view is filled, the center view is
         * hidden and the value text turns white. Binding calls it for STARTED, ENDING and ENDED.
         */
        fun startComplet() {
            startCenterValueTextView.setTextColor(ContextCompat.getColor(activity, R.color.white))
            startPercentageView.percentage = 100f
            startCenterView.visibility = View.INVISIBLE
        }

        /**
         * Does for the end phase what startComplet does for the start phase; only the ENDED state
         * calls it.
         */
        fun endComplet() {
            endCenterValueTextView.setTextColor(ContextCompat.getColor(activity, R.color.white))
            endPercentageView.percentage = 100f
            endCenterView.visibility = View.INVISIBLE
        }
    }

    /**
     * Holds the title, the two value/unit pairs and the container that receives a freshly built
     * chart on each bind.
     */
    inner class GraphViewHolder(mView: View) : RecyclerView.ViewHolder(mView) {
        val titleTextView: TextView = mView.findViewById(R.id.title_textview)
        val titleImageView: ImageView = mView.findViewById(R.id.title_imageview)
        val leftValueTextView: TextView = mView.findViewById(R.id.left_value_textview)
        val leftUnitTextView: TextView = mView.findViewById(R.id.left_unit_textview)
        val rightValueTextView: TextView = mView.findViewById(R.id.right_value_textview)
        val rightUnitTextView: TextView = mView.findViewById(R.id.right_unit_textview)
        val chartHolderLayout: LinearLayout = mView.findViewById(R.id.graph_layout)

        init {

            titleTextView.typeface = boldFont
            leftValueTextView.typeface = boldFont
            leftUnitTextView.typeface = regularFont
            rightValueTextView.typeface = boldFont
            rightUnitTextView.typeface = regularFont
        }
    }


    /**
     * The row count is fixed at three whatever the analysis holds: one overview row and two chart
     * rows.
     */
    override fun getItemCount(): Int {
        return 3
    }

    /**
     * Position 0 is the overview; positions 1 and 2 both use the chart layout and are told apart
     * later by position.
     */
    override fun getItemViewType(position: Int): Int {
        if (position == ViewType.OVERVIEW.type) {
            return ViewType.OVERVIEW.type
        }
        return ViewType.CHART.type
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val holder: RecyclerView.ViewHolder
        val view: View

        if (viewType == ViewType.OVERVIEW.type) {
            view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.fragment_heat_overview_list_item, parent, false)
            holder = OverviewViewHolder(view)
        } else {
            view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.fragment_heat_graph_list_item, parent, false)
            holder = GraphViewHolder(view)
        }

        return holder
    }

    /**
     * The view type chosen in getItemViewType picks the cast, so each holder arrives at a binder
     * of the matching class.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val type = holder.itemViewType
        if (type == ViewType.OVERVIEW.type) {
            bindOverviewHolder(holder as OverviewViewHolder, position)
        } else if (type == ViewType.CHART.type) {
            bindGraphHolder(holder as GraphViewHolder, position)
        }
    }

    /**
     * The start and end descriptions are filled with baseNumberOfDays and the base temperature
     * truncated to an Int. Fails with a NullPointerException if heatObject is null.
     */
    private fun bindOverviewHolder(holder: OverviewViewHolder, pos: Int) {
        holder.startDescriptionTextView.text = String.format(activity.getString(R.string.weather_data_analysis__heat_start_description),
                analysis.heatObject!!.baseNumberOfDays, analysis.heatObject!!.baseTemperature.toInt())
        holder.endDescriptionTextView.text = String.format(activity.getString(R.string.weather_data_analysis__heat_end_description),
                analysis.heatObject!!.baseNumberOfDays, analysis.heatObject!!.baseTemperature.toInt())

        //circles
        val format = DateTimeFormat.mediumDate()
        // The state chooses which indicators show progress, which show dates and which are marked
        // complete. Any other state leaves the defaults from init in place.
        when (analysis.state) {
            HeatSeasonState.STARTING -> {
                holder.startCenterValueTextView.text = analysis.startingDays.toString()
                holder.startCenterValueTextView.setTextColor(ContextCompat.getColor(activity, R.color.primary))
                // The Float divisor makes this a float division. For example, 3 starting days with
                // a base of 5 days gives 3 / 5.0 * 100 = 60 percent.
                holder.startPercentageView.percentage = analysis.startingDays / analysis.heatObject!!.baseNumberOfDays.toFloat() * 100.0f
            }
            // The start date is printed as a medium date in the device's default time zone. If
            // startedDate is null, the row keeps its defaults.
            HeatSeasonState.STARTED -> {
                if (analysis.startedDate != null) {
                    holder.startCenterValueTextView.text = format.print(analysis.startedDate!!.withZone(DateTimeZone.getDefault()))
                    holder.startComplet()
                }
            }
            // The start phase is shown as complete with its date, and the end indicator shows
            // ending progress the same way as the start progress in STARTING.
            HeatSeasonState.ENDING -> {
                if (analysis.startedDate != null) {
                    holder.startCenterValueTextView.text = format.print(analysis.startedDate!!.withZone(DateTimeZone.getDefault()))
                    holder.endCenterValueTextView.text = analysis.endingDays.toString()
                    holder.endPercentageView.percentage = analysis.endingDays / analysis.heatObject!!.baseNumberOfDays.toFloat() * 100.0f
                    holder.startComplet()

                }
            }
            // Both dates are shown only when both are present; otherwise nothing in this branch
            // changes.
            HeatSeasonState.ENDED -> {
                if (analysis.startedDate != null && analysis.endedDate != null) {
                    holder.startCenterValueTextView.text = format.print(analysis.startedDate!!.withZone(DateTimeZone.getDefault()))
                    holder.endCenterValueTextView.text = format.print(analysis.endedDate!!.withZone(DateTimeZone.getDefault()))
                    holder.startComplet()
                    holder.endComplet()
                }
            }
            else -> {
            }
        }

        // This is set for every state, including states not handled above.
        holder.centerAmountTextView.text = analysis.getDaysInSeason().toString()
    }

    /**
     * Position 1 builds the precipitation bar chart and any other position builds the
     * GDD/temperature line chart. Each call removes the previous chart from the container and
     * creates a new one.
     */
    private fun bindGraphHolder(holder: GraphViewHolder, pos: Int) {
        if (pos == 1) {
            holder.titleTextView.setText(R.string.general__precipitation)
            holder.titleTextView.setTextColor(ContextCompat.getColor(activity, R.color.primary))
            holder.titleImageView.setImageResource(R.drawable.ic_weather_raindrops)

            // Shows the accumulated rain through roundTo with 2 as its second argument.
            holder.rightValueTextView.text = roundTo(analysis.accumulatedRain,2)
            holder.rightUnitTextView.text = activity.getString(R.string.general__millimeter_unit)

            holder.chartHolderLayout.removeAllViews()

            val ppc = weatherChartFactory.createRainChart()
            this.precipitationChart = ppc
            // Registering here lets pinch-zoom on this chart reach onChartScale.
            ppc.onChartGestureListener = this


            ppc.xAxis.setDrawGridLines(false)
            ppc.setExtraBottomOffset(5f)

            // The range runs from the season's start date to the start of tomorrow, so the whole
            // of today is inside it.
            setRainChartData(ppc, analysis.precipitationPoints, analysis.heatObject!!.startDate,
                    DateTime().plusDays(1).withTimeAtStartOfDay())
            weatherChartFactory.addChartToView(ppc, holder.chartHolderLayout)
            // xChartMax is the axis maximum set in setRainChartData, which is buckets.size - 1.5,
            // so seek equals buckets.size - 1. For 21 buckets, seek is 20: the chart zooms 4x and
            // scrolls to the newest bucket. Series with 6 or fewer buckets stay unzoomed.
            val seek = ppc.xChartMax + 0.5f
            if (seek > this.maxNumberOfEntryForMovingValues) {
                ppc.zoom(seek / maxNumberOfEntryForMovingValues, 0f, 0f, 0f)
                ppc.moveViewToX(seek)
            }
        } else {
            // The GDD title icon is tinted with the same yellow as the GDD line and the left axis.
            holder.titleTextView.setText(R.string.weather_data_analysis__growing_degree_days)
            holder.titleTextView.setTextColor(ContextCompat.getColor(activity, R.color.md_yellow_800))
            holder.titleImageView.setColorFilter(ContextCompat.getColor(activity, R.color.md_yellow_800), PorterDuff.Mode.SRC_IN)
            holder.titleImageView.setImageResource(R.drawable.ic_light_condition_clear)

            // The GDD sum is truncated toward zero, not rounded.
            holder.leftValueTextView.text = analysis.gddSum.toInt().toString()
            holder.leftUnitTextView.text = activity.getString(R.string.weather_data_analysis__growing_degree_days_short)

            // Formats with the default locale, so the decimal separator follows the device
            // settings.
            holder.rightValueTextView.text = String.format("%.1f", analysis.averageTemp)
            holder.rightUnitTextView.text = activity.getString(R.string.general__celcius_unit)

            holder.chartHolderLayout.removeAllViews()
            val chart = weatherChartFactory.createLineChart()

            chart.xAxis.setDrawGridLines(false)
            chart.setExtraBottomOffset(5f)

            val left = chart.axisLeft
            left.setTextColor(ContextCompat.getColor(activity, R.color.md_yellow_800))
            val right = chart.axisRight
            // The right axis is turned on for the temperature series and coloured red to match its
            // lines.
            right.isEnabled = true
            right.setTextColor(ContextCompat.getColor(activity, R.color.md_red_700))

            setGddChartLineData(chart, analysis.gddPoints, analysis.temperaturePoints, analysis.heatObject!!.startDate,
                    DateTime().plusDays(1).withTimeAtStartOfDay())
            weatherChartFactory.addChartToView(chart, holder.chartHolderLayout)
            // Here the zoom is centred at x = seek, whereas the rain chart passes 0; both then
            // scroll to seek.
            val seek = chart.xChartMax + 0.5f
            if (seek > this.maxNumberOfEntryForMovingValues) {
                chart.zoom(seek / maxNumberOfEntryForMovingValues, 0f, seek, 0f)
                chart.moveViewToX(seek)
            }
        }
    }


    /**
     * lineData holds every set that is drawn. lineData2 holds only the GDD sets and sets the left
     * axis range; lineData3 holds only the temperature sets and sets the right axis range. If
     * gddData is empty, or there are fewer than two buckets, the chart is left without data.
     */
    private fun setGddChartLineData(chart: LineChart, gddData: List<List<WeatherHistoryPoint>>, temperatureData: List<List<WeatherHistoryPoint>>, since: DateTime, until: DateTime) {
        if (gddData.isEmpty()) {
            return
        }

        val buckets = WeatherHistoryConstants.getBuckets(since, until)
        if (buckets.size - 1 > 0) {
            val bucketWidth = WeatherHistoryConstants.getBucketWidth(since, until)
            // The x range runs from -0.5 to buckets.size - 1.5, so 10 buckets give -0.5 to 8.5.
            // The half-unit margins keep points at whole indices away from the edges.
            chart.xAxis.axisMaximum = buckets.size - 1 - 0.5f
            chart.xAxis.axisMinimum = 0 - 0.5f
            chart.xAxis.valueFormatter = StringAxisValueFormatter(getXStringValuesFromDates(buckets))

            val lineData = LineData()
            val lineData2 = LineData()

            // Each non-empty GDD series adds its line plus two single-point sets that mark its
            // first and last values. All of these are on the left axis.
            gddData.filter { it.isNotEmpty() }.forEach { data ->
                val color = ContextCompat.getColor(activity, R.color.md_yellow_800)
                val dataSet = ConfiguresDataSets.configureLineDataSet(createLineDataSet(data, since, bucketWidth.width), color)
                lineData2.addDataSet(dataSet)
                lineData.addDataSet(dataSet)

                if (dataSet.values.isNotEmpty()) {
                    val firstPoint = dataSet.values.first()
                    val firstPointSet = ConfiguresDataSets.configurePointDataSet(FSChartBuilderPointData(firstPoint, color))
                    firstPointSet.axisDependency = YAxis.AxisDependency.LEFT
                    val lastPoint = dataSet.values.last()
                    val lastPointSet = ConfiguresDataSets.configurePointDataSet(FSChartBuilderPointData(lastPoint, color))
                    lastPointSet.axisDependency = YAxis.AxisDependency.LEFT

                    lineData2.addDataSet(firstPointSet)
                    lineData.addDataSet(firstPointSet)
                    lineData2.addDataSet(lastPointSet)
                    lineData.addDataSet(lastPointSet)
                }
            }
            val left: YAxis = chart.axisLeft
            // The left bounds come only from GDD values, so the temperature sets cannot stretch
            // this axis. axisYMaxOffset keeps the top at no less than 100.
            left.axisMinimum = weatherChartFactory.axisYMinOffset(lineData2.yMin)
            left.axisMaximum = axisYMaxOffset(lineData2.yMax)

            val lineData3 = LineData()
            //now plot the temperature
            temperatureData.filter { it.isNotEmpty() }.forEach { data ->
                val color = ContextCompat.getColor(activity, R.color.md_red_700)
                val dataSet = ConfiguresDataSets.configureLineDataSet(createLineDataSet(data, since, bucketWidth.width), color)
                // Temperature is plotted against the right axis so its scale stays apart from the
                // accumulated GDD values.
                dataSet.axisDependency = YAxis.AxisDependency.RIGHT
                lineData3.addDataSet(dataSet)
                lineData.addDataSet(dataSet)

                if (dataSet.values.isNotEmpty()) {
                    val firstPoint = dataSet.values.first()
                    val firstPointSet = ConfiguresDataSets.configurePointDataSet(FSChartBuilderPointData(firstPoint, color))
                    firstPointSet.axisDependency = YAxis.AxisDependency.RIGHT
                    val lastPoint = dataSet.values.last()
                    val lastPointSet = ConfiguresDataSets.configurePointDataSet(FSChartBuilderPointData(lastPoint, color))
                    lastPointSet.axisDependency = YAxis.AxisDependency.RIGHT

                    lineData3.addDataSet(firstPointSet)
                    lineData.addDataSet(firstPointSet)
                    lineData3.addDataSet(lastPointSet)
                    lineData.addDataSet(lastPointSet)
                }
            }

            val right: YAxis = chart.axisRight
            // The same rule applies to temperature, so the right axis top is at least 100 even
            // when temperatures stay low.
            right.axisMinimum = weatherChartFactory.axisYMinOffset(lineData3.yMin)
            right.axisMaximum = axisYMaxOffset(lineData3.yMax)

            chart.data = lineData
            // This refreshes the combined data's cached min, max and counts after all sets were
            // added, before the chart draws.
            lineData.notifyDataChanged()
            chart.visibility = View.VISIBLE
        }
    }

    /**
     * An empty outer list clears the chart and resets its zoom with fitScreen. Otherwise only the
     * first series is plotted, and only when there are at least two buckets.
     */
    private fun setRainChartData(chart: BarChart, data: List<List<WeatherHistoryPoint>>, since: DateTime, until: DateTime) {
        // Colours are resolved against the application context. The sensor object only supplies
        // the bar colour resource.
        val context = FieldSenseApplication.instance.applicationContext

        val sensor = PrecipitationSensor2()
        if (data.isEmpty()) {
            chart.data = null
            chart.fitScreen()
            chart.visibility = View.VISIBLE

            return
        }

        data.firstOrNull()?.let { list ->
            val buckets = WeatherHistoryConstants.getBuckets(since, until)
            if (buckets.size - 1 > 0) {
                chart.xAxis.axisMaximum = buckets.size - 1 - 0.5f
                chart.xAxis.axisMinimum = 0 - 0.5f
                chart.xAxis.valueFormatter = StringAxisValueFormatter(getXStringValuesFromDates(buckets))

                // The same bucket width divides timestamps here as in createLineDataSet, so both
                // charts share one x scale.
                val bucketWidth: BucketWidth = WeatherHistoryConstants.getBucketWidth(since, until)

                val dataSets = this.createBarDataSet(context, list, since, bucketWidth, ContextCompat.getColor(context, sensor.colorRes))
                val barData = BarData(dataSets)
                barData.setValueFormatter(BarChartValueFormatter())
                // One x unit is one bucket, so 0.9 leaves a gap of a tenth of a bucket between
                // bars.
                barData.barWidth = 0.9f
                barData.isHighlightEnabled = false
                barData.setValueTextColor(ContextCompat.getColor(context, R.color.md_black_1000))

                val left: YAxis = chart.axisLeft
                left.axisMinimum = 0f
                // Rain is never negative, so the axis starts at 0. The top is 110% of the tallest
                // bar but never below 100.
                left.axisMaximum = axisYMaxOffset(barData.yMax)

                chart.data = barData
                chart.visibility = View.VISIBLE
            }
        }


    }

    /**
     * x is the elapsed time since `since` divided by range. If range were one week in
     * milliseconds, a point 14 days after since would land at x = 2.0. A point with a null
     * floatValue throws here, unlike in createBarDataSet.
     */
    private fun createLineDataSet(points: List<WeatherHistoryPoint>, since: DateTime, range: Long): LineDataSet {
        val timeOffset = since.millis.toFloat()
        // x is the index of the bucket the point falls into
        val entryPoints = points.asSequence().map { point ->
            Entry((point.timestamp.millis - timeOffset) / range, point.floatValue!!)
        }.toList()
        return LineDataSet(entryPoints, "")
    }

    /**
     * Points with a null value are dropped. Every remaining point becomes its own single-entry
     * BarDataSet in the given colour, so each bar is a separate set.
     */
    private fun createBarDataSet(context: Context, points: List<WeatherHistoryPoint>, since: DateTime, bucketWidth: BucketWidth, color: Int): List<BarDataSet> {
        val timeOffset = since.millis.toFloat()
        return points.asSequence().map { point ->
            point.floatValue?.let { value ->
                val entry = BarEntry((point.timestamp.millis - timeOffset) / bucketWidth.width, value.toFloat())
                val dataSet = BarDataSet(listOf(entry), "")
                dataSet.color = color
                dataSet
            }
        }.toList().filterNotNull()
    }

    /**
     * Bucket dates are moved to the device's default zone before labelling, so week numbers follow
     * local time.
     */
    private fun getXStringValuesFromDates(dates: List<DateTime>): List<String> = dates.map { it.withZone(DateTimeZone.getDefault()) }.map(this::getXAxisLabel)

    /**
     * The label is the general__week string, a space, and the week-of-year number that
     * SimpleDateFormat gives for pattern "w" in the default locale.
     */
    private fun getXAxisLabel(dateTime: DateTime): String {
        val simpleDateFormat = SimpleDateFormat()
        simpleDateFormat.applyPattern("w")
        return activity.getString(R.string.general__week) + " " + simpleDateFormat.format(dateTime.toDate())
    }

    /**
     * Adds 10% headroom with a floor of 100. For example, 80 becomes 88 and then 100, while 200
     * becomes 220.
     */
    private fun axisYMaxOffset(value: Float): Float {
        val increased = value + (value * 0.1.toFloat())
        return if (increased < 100.0) 100.0f else increased
    }


    /**
     * The gesture callbacks with empty bodies are required by OnChartGestureListener; only scaling
     * is acted on.
     */
    override fun onChartGestureStart(me: MotionEvent?, lastPerformedGesture: ChartTouchListener.ChartGesture) {}

    override fun onChartGestureEnd(me: MotionEvent?, lastPerformedGesture: ChartTouchListener.ChartGesture) {}

    override fun onChartLongPressed(me: MotionEvent?) {}

    override fun onChartDoubleTapped(me: MotionEvent?) {}

    override fun onChartSingleTapped(me: MotionEvent?) {}

    override fun onChartFling(me1: MotionEvent?, me2: MotionEvent?, velocityX: Float, velocityY: Float) {}

    /**
     * Only the stored precipitation chart reacts. The safe cast returns early while no bar chart
     * has been built, and otherwise toggleValues is called on that chart whenever it is scaled.
     */
    override fun onChartScale(me: MotionEvent?, scaleX: Float, scaleY: Float) {
        val chart = precipitationChart as? BarChart ?: return

        chart.toggleValues()
    }

    override fun onChartTranslate(me: MotionEvent?, dX: Float, dY: Float) {}
}
