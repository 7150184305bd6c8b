/*
 * Feeds a RecyclerView of spraying analysis rows from SprayingAnalysisViewModel: a summary header,
 * one card per condition, then a second header followed by a legend and the wind, precipitation
 * and evaporation charts. getItemViewType works out each row's kind from its position relative to
 * the view model's details header index. onCreateViewHolder inflates the matching layout and
 * onBindViewHolder fills it from the view model. The chart binders store their holder in adapter
 * fields only when chart data exists. syncCharts later uses those fields to copy one chart's zoom
 * and pan matrix onto the other charts.
 */
package com.ralderio.fieldsense.view.adapters

import android.app.Activity
import android.graphics.Matrix
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.ralderio.fieldsense.R
import com.ralderio.fieldsense.model.enums.WindDirection
import com.ralderio.fieldsense.model.weather.HistorySensorDataType
import com.ralderio.fieldsense.view.activities.weather.SprayingAnalysisActivity
import com.ralderio.fieldsense.view.utils.boldFont
import com.ralderio.fieldsense.view.utils.lightFont
import com.ralderio.fieldsense.view.utils.regularFont
import com.ralderio.fieldsense.view.views.CustomXAxisWind
import com.ralderio.fieldsense.viewmodel.SprayingAnalysisViewModel
import com.ralderio.fieldsense.viewmodel.SprayingConditionState
import com.ralderio.fieldsense.weather.SprayingEvaporationChartGenerator
import com.ralderio.fieldsense.weather.SprayingPrecipitationChartGenerator
import com.ralderio.fieldsense.weather.SprayingWindChartGenerator
import com.ralderio.fieldsense.weather.chart.builders.combinedchart.FSCombinedChart
import com.ralderio.fieldsense.weather.chart.builders.linechart.FSLineChart
import com.ralderio.fieldsense.weather.chart.data.WeatherChartLineData
import com.github.mikephil.charting.charts.BarLineChartBase

/**
 * Uses the Activity for resources and for the info call, and reads every row's content from the
 * view model; getItemCount is handed to the view model, so the view model decides how many
 * condition rows exist.
 */
class SprayingAnalysisAdapter(private val activity: Activity, val viewModel: SprayingAnalysisViewModel) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Row kinds. getItemViewType returns these Int values and onCreateViewHolder switches on them,
     * so they must stay distinct.
     */
    enum class ViewType(val type: Int) {
        HEADER(0),
        CONDITION(1),
        CONDITIONS(2),
        WIND(3),
        PRECIPITATION(4),
        EVAPORATION(5);
    }

    /**
     * Last wind holder bound with real chart data, or null when the latest wind bind had no chart;
     * syncCharts skips a null field.
     */
    var windViewHolder: WindViewHolder? = null

    /**
     * Set and cleared by bindPrecipitationViewHolder on the same rule as windViewHolder.
     */
    var precipitationViewHolder: PrecipitationViewHolder? = null

    /**
     * Set and cleared by bindEvaporationViewHolder on the same rule as windViewHolder.
     */
    var evaporationViewHolder: EvaporationViewHolder? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {

        return when (viewType) {
            ViewType.HEADER.type -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.recyclerview_analysis_spraying_header_list_item, parent, false)

                HeaderViewHolder(view)
            }

            ViewType.CONDITION.type -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.recyclerview_analysis_spraying_condition_list_item, parent, false)

                ConditionViewHolder(view)
            }

            ViewType.CONDITIONS.type -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.recyclerview_analysis_spraying_conditions_list_item, parent, false)

                ConditionsViewHolder(view)
            }

            ViewType.WIND.type -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.recyclerview_analysis_spraying_wind_list_item, parent, false)

                WindViewHolder(view)
            }

            ViewType.PRECIPITATION.type -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.recyclerview_analysis_spraying_precipitation_list_item, parent, false)

                PrecipitationViewHolder(view)
            }

            else -> {
                // The else branch catches EVAPORATION and also any viewType not matched above, so
                // an unexpected value still yields an evaporation row.
                val view = LayoutInflater.from(parent.context).inflate(R.layout.recyclerview_analysis_spraying_evaporation_list_item, parent, false)

                EvaporationViewHolder(view)
            }
        }
    }

    override fun getItemViewType(position: Int): Int {
        // Position 0 is the summary header; every other row is placed relative to
        // getDetailsHeaderIndex(). With an index of 5, positions 1 to 4 are condition cards, 5 is
        // the details header, 6 the legend, 7 wind, 8 precipitation and 9 evaporation. Any
        // position that matches none of these, including positions after 9, becomes a condition
        // card.
        return if (position == 0 || position == viewModel.getDetailsHeaderIndex()) {
            ViewType.HEADER.type
        } else if (position == viewModel.getDetailsHeaderIndex() + 1) {
            ViewType.CONDITIONS.type
        } else if (position == viewModel.getDetailsHeaderIndex() + 2) {
            ViewType.WIND.type
        } else if (position == viewModel.getDetailsHeaderIndex() + 3) {
            ViewType.PRECIPITATION.type
        } else if (position == viewModel.getDetailsHeaderIndex() + 4) {
            ViewType.EVAPORATION.type
        } else {
            ViewType.CONDITION.type
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Dispatch uses holder.itemViewType, which RecyclerView sets from getItemViewType when the
        // holder is created, so each cast below matches the class onCreateViewHolder built for
        // that type.
        val viewType = holder.itemViewType

        if (viewType == ViewType.HEADER.type) {
            bindHeaderViewHolder(holder as HeaderViewHolder, position)
        } else if (viewType == ViewType.CONDITION.type) {
            bindConditionViewHolder(holder as ConditionViewHolder, position)
        } else if (viewType == ViewType.CONDITIONS.type) {
            // The conditions legend has nothing to bind
        } else if (viewType == ViewType.WIND.type) {
            bindWindViewHolder(holder as WindViewHolder)
        } else if (viewType == ViewType.PRECIPITATION.type) {
            bindPrecipitationViewHolder(holder as PrecipitationViewHolder)
        } else if (viewType == ViewType.EVAPORATION.type) {
            bindEvaporationViewHolder(holder as EvaporationViewHolder)
        }
    }

    override fun getItemCount(): Int {
        return viewModel.getItemCount()
    }

    // Binders

    private fun bindHeaderViewHolder(holder: HeaderViewHolder, position: Int) {
        // Both header rows call getHeaderForIndex with the raw adapter position, so the view model
        // has to accept 0 and the details header index.
        val header = viewModel.getHeaderForIndex(position)

        holder.titleTextView.text = header.title
        holder.contentTextView.text = header.content
    }

    private fun bindConditionViewHolder(holder: ConditionViewHolder, position: Int) {
        // Condition rows start at position 1, after the summary header, so the view model gets
        // position minus one: position 1 maps to condition index 0. The condition's state supplies
        // the background, the foreground drawable and the card color, so all three change together
        // when the state changes.
        val condition = viewModel.getConditionForIndex(position - 1)

        holder.titleTextView.text = condition.title
        holder.contentTextView.text = condition.content
        holder.layout.background = ContextCompat.getDrawable(activity, condition.state.backgroundRes)
        holder.colorLayout.background = ContextCompat.getDrawable(activity, condition.state.frontgroundRes)
        holder.imageView.setImageDrawable(ContextCompat.getDrawable(activity, condition.imageRes))
        holder.cardView.setCardBackgroundColor(ContextCompat.getColor(activity, condition.state.colorRes))
    }

    private fun bindWindViewHolder(holder: WindViewHolder) {
        // A null chart from the view model takes the else branch, which builds an empty chart and
        // clears windViewHolder so syncing skips this row.
        val weatherChart = viewModel.getWindWeatherChart()

        if (weatherChart != null) {
            val weatherChartData = SprayingWindChartGenerator(activity).createWeatherChartLineData(weatherChart)

            // The x range gives one slot per formatter label: 24 labels give a maximum of 23, with
            // the minimum at 0.
            val xMaximum = weatherChartData.valueFormatter.values.size - 1f

            val xMinimum = 0f
            val yMinimum = 0f

            val windChart = FSLineChart.Builder(activity).into(holder.chartContainerLayout)
                .setAnimationX(500)
                .setXMinimum(xMinimum)
                .setXMaximum(xMaximum)
                .setYMinimum(yMinimum)
                .setValueFormatter(weatherChartData.valueFormatter)
                .addHorizontalLimitLines(weatherChartData.limitLines)
                .addDataSets(weatherChartData.lineDataSet)
                .build()

            val chart = windChart.chart

            val windDirectionXAxisContent = mutableListOf<String>()

            // Direction comes from the raw history, not from the generated chart data, by taking
            // the first series whose sensor is WIND_DIRECTION.
            val windDirectionHistoryData = weatherChart.data.firstOrNull { it.sensor === HistorySensorDataType.WIND_DIRECTION }

            windDirectionHistoryData?.let {history ->
                var lastWindDirection: WindDirection? = null

                // Each history value adds exactly one label, so the labels stay aligned by index
                // with the chart's x positions; a value with no stringValue adds a single space as
                // a blank slot.
                history.values.forEach { item ->
                    item.stringValue?.let { windDirectionRaw ->
                        val windDirection = WindDirection.valueOf(windDirectionRaw)
                        // valueOf needs the raw string to equal a WindDirection constant name
                        // exactly, or it throws IllegalArgumentException. Later values overwrite
                        // earlier ones, so after the loop this holds the last non-null entry in
                        // the list.
                        lastWindDirection = windDirection

                        windDirectionXAxisContent.add(activity.getString(windDirection.shortRes))
                    } ?: windDirectionXAxisContent.add(" ")
                }

                // If no value had a direction, or there is no direction series, the text view
                // keeps whatever text it already had.
                lastWindDirection?.let {
                    holder.directionTextView.text = activity.getString(it.titleRes)
                }
            }

            // The chart's own x labels are turned off because the custom axis view set up next
            // draws the direction labels.
            chart.xAxis.setDrawGridLines(false)
            chart.xAxis.setDrawLabels(false)

            // The chart is passed along with the labels; updateXAxis later asks the same custom
            // axis to refresh after a sync.
            holder.setupXAxis(chart, windDirectionXAxisContent)

            chart.onChartGestureListener = SprayingAnalysisAdapterBindWindViewHolderInlinedLetLambda1(chart, this, holder)

            // Storing the chart on the holder and the holder on the adapter is what lets
            // syncCharts reach this chart later; each rebind overwrites both.
            holder.chart = chart
            windViewHolder = holder
        } else {
            val windChart = FSLineChart.Builder(activity).into(holder.chartContainerLayout)
                .setYMinimum(0f)
                .build()

            holder.chart = windChart.chart
            windViewHolder = null
        }
    }

    private fun bindPrecipitationViewHolder(holder: PrecipitationViewHolder) {
        // The update text is set before the null check, so it shows even when there is no
        // precipitation chart.
        holder.updateTextView.text = viewModel.getUpdated()

        val weatherChart = viewModel.getPrecipitationWeatherChart()

        if (weatherChart != null) {
            val chartDataGenerator: SprayingPrecipitationChartGenerator = SprayingPrecipitationChartGenerator(activity)
            val chartBarData = chartDataGenerator.createChartBarData(weatherChart)

            // Only the first bar data set is used to find the y ceiling.
            val barDataSet = chartBarData.barDataSet.firstOrNull()

            val barMax = barDataSet?.values?.maxByOrNull { entry -> entry.y }

            // The ceiling is one unit above the tallest bar: a maximum of 4.2 gives 5.2, and a
            // missing data set or an empty one gives 1. It is passed to the line data generator
            // along with the chart.
            val yMax: Float = (barMax?.y ?: 0f) + 1f

            val lineData = SprayingPrecipitationChartGenerator(activity).createWeatherChartLineData(weatherChart, yMax)

            val xMinimum = 3f
            val yMinimum = 0f

            val precipitationChart = FSCombinedChart.Builder(activity).into(holder.chartContainerLayout)
                .setXMinimum(xMinimum)
                .addDataSets(chartBarData.barDataSet)
                .addDataSets(lineData.lineDataSet)
                .setYMinimum(yMinimum)
                .setValueFormatter(chartBarData.valueFormatter)
                .build()

            val chart = precipitationChart.chart

            // Only grid lines are turned off here; the x labels stay on, unlike on the wind chart.
            chart.xAxis.setDrawGridLines(false)

            chart.onChartGestureListener = SprayingAnalysisAdapterBindPrecipitationViewHolderInlinedLetLambda1(chart, this, holder)

            holder.chart = chart
            precipitationViewHolder = holder
        } else {
            val precipitationChart = FSCombinedChart.Builder(activity).into(holder.chartContainerLayout)
                .setYMinimum(0f)
                .build()

            holder.chart = precipitationChart.chart
            precipitationViewHolder = null
        }
    }

    private fun bindEvaporationViewHolder(holder: EvaporationViewHolder) {
        val weatherChart = viewModel.getEvaporationWeatherChart()

        if (weatherChart != null) {
            // The axis captions are set only when data exists; the null branch leaves them as they
            // were.
            holder.yUnitTextView.text = String.format("%s (%s)", activity.getString(R.string.general__relative_humidity), activity.getString(R.string.general__percent_unit))
            holder.xUnitTextView.text = String.format("%s (%s)", activity.getString(R.string.general__air_temperature), activity.getString(R.string.general__celcius_unit))

            // The click reaches showInfo only when the adapter was created with a
            // SprayingAnalysisActivity; for any other Activity the as? cast gives null and the
            // click does nothing.
            holder.warningCardView.setOnClickListener {
                (activity as? SprayingAnalysisActivity)?.showInfo()
            }

            // The card is black for a GOOD state and red for any other state; with no evaporation
            // condition, the color is not set at all.
            viewModel.analysis.evaporationCondition?.let { condition ->
                if (condition.state == SprayingConditionState.GOOD) {
                    holder.warningCardView.setCardBackgroundColor(ContextCompat.getColor(activity, R.color.black))
                } else {
                    holder.warningCardView.setCardBackgroundColor(ContextCompat.getColor(activity, R.color.md_red_700))
                }
            }

            // Two charts are stacked. The background draws fill data from
            // createEvaporationFillChartLineData, which takes no weather input, and the foreground
            // draws the data built from the weather chart.
            val backgroundEvaporationChart: WeatherChartLineData = SprayingEvaporationChartGenerator(activity).createEvaporationFillChartLineData()
            val weatherHumidityChart = SprayingEvaporationChartGenerator(activity).createWeatherChartLineData(weatherChart)

            // Both charts use the same 0 to 35 x range and 0 to 100.5 y range, so a point on the
            // foreground lands on the matching spot of the background fill.
            val evaporationChart = FSLineChart.Builder(activity).into(holder.chartContainerLayout)
                .setXMinimum(0f)
                .setXMaximum(35f)
                .setYMinimum(0f)
                .setYMaximum(100.5f)
                .addDataSets(weatherHumidityChart.lineDataSet)
                .build()

            val chart = evaporationChart.chart

            chart.xAxis.setDrawGridLines(true)
            chart.xAxis.setDrawLabels(true)

            val evaporationChartBackground = FSLineChart.Builder(activity).into(holder.chartBackgroundContainerLayout)
                .setXMinimum(0f)
                .setXMaximum(35f)
                .setYMinimum(0f)
                .setYMaximum(100.5f)
                .addDataSets(backgroundEvaporationChart.lineDataSet)
                .build()

            val chartBackground = evaporationChartBackground.chart
            // With an empty no-data text, the background never draws a placeholder message behind
            // the foreground.
            chartBackground.setNoDataText("")

            // The background's labels and grid lines are hidden so that only the foreground's axes
            // are drawn.
            chartBackground.xAxis.setDrawLabels(false)
            chartBackground.axisLeft.setDrawGridLines(false)
            chartBackground.axisLeft.setDrawLabels(false)
            chartBackground.xAxis.setDrawGridLines(false)
            // Copying the foreground's viewport offsets makes both plot areas cover the same
            // pixels; the holder's syncCharts repeats this after each sync.
            chartBackground.setViewPortOffsets(
                chart.viewPortHandler.offsetLeft(),
                chart.viewPortHandler.offsetTop(),
                chart.viewPortHandler.offsetRight(),
                chart.viewPortHandler.offsetBottom()
            )

            chart.onChartGestureListener = SprayingAnalysisAdapterBindEvaporationViewHolderInlinedLetLambda2(chart, this, holder)

            // The background chart is kept on the holder so that syncing can carry the
            // foreground's matrix over to it.
            holder.foregroundChart = chart
            holder.backgroundChart = chartBackground

            evaporationViewHolder = holder
        } else {
            val evaporationChart = FSLineChart.Builder(activity).into(holder.chartContainerLayout)
                .setYMinimum(0f)
                .build()

            holder.foregroundChart = evaporationChart.chart
            // With no data there is no background chart, so the holder's syncCharts does nothing
            // for this row.
            holder.backgroundChart = null

            evaporationViewHolder = null
        }
    }

    // Sync

    fun syncCharts(currentChart: BarLineChartBase<*>) {
        // Each holder ignores a chart equal to currentChart, so the chart being moved is not
        // rewritten with its own matrix.
        windViewHolder?.syncChart(currentChart)
        precipitationViewHolder?.syncChart(currentChart)
        evaporationViewHolder?.syncChart(currentChart)
    }

    private fun getMatrixValues(chart: BarLineChartBase<*>): FloatArray {
        // Copies the chart's 3x3 touch matrix into a new nine-float array in row-major order,
        // indexed by the Matrix.M constants.
        val matrixFloatArray = FloatArray(9)
        val viewPortHandler = chart.viewPortHandler
        val matrix = viewPortHandler.matrixTouch
        matrix.getValues(matrixFloatArray)

        return matrixFloatArray
    }

    /**
     * Only the six affine entries (scale, skew and translate on both axes) are taken from
     * mainValues; the perspective entries keep the other chart's values. The result is written
     * into the other chart's own touch matrix, and that same matrix is returned.
     */
    private fun getOtherMatrix(mainValues: FloatArray, otherChart: BarLineChartBase<*>): Matrix {
        val floatArray = FloatArray(9)
        val viewPortHandler = otherChart.viewPortHandler
        val matrix = viewPortHandler.matrixTouch
        matrix.getValues(floatArray)

        floatArray[Matrix.MTRANS_X] = mainValues[Matrix.MTRANS_X]
        floatArray[Matrix.MSCALE_X] = mainValues[Matrix.MSCALE_X]

        floatArray[Matrix.MSKEW_Y] = mainValues[Matrix.MSKEW_Y]
        floatArray[Matrix.MTRANS_Y] = mainValues[Matrix.MTRANS_Y]
        floatArray[Matrix.MSCALE_Y] = mainValues[Matrix.MSCALE_Y]

        floatArray[Matrix.MSKEW_X] = mainValues[Matrix.MSKEW_X]

        matrix.setValues(floatArray)

        return matrix
    }

    // View Holders

    inner class HeaderViewHolder(mView: View) : RecyclerView.ViewHolder(mView) {
        /**
         * Fonts are set once, when the holder is created, and not in the binder, since they do not
         * depend on the row.
         */
        val titleTextView: TextView = mView.findViewById(R.id.title_textview)
        val contentTextView: TextView = mView.findViewById(R.id.content_textview)

        init {
            this.titleTextView.typeface = boldFont
            this.contentTextView.typeface = regularFont
        }
    }

    inner class ConditionViewHolder(mView: View) : RecyclerView.ViewHolder(mView) {
        val titleTextView: TextView = mView.findViewById(R.id.condition_title_textview)
        val contentTextView: TextView = mView.findViewById(R.id.condition_content_textview)
        /**
         * layout, colorLayout and cardView all take their look from the condition's state in
         * bindConditionViewHolder.
         */
        val layout: ConstraintLayout = mView.findViewById(R.id.condition_layout)
        val imageView: ImageView = mView.findViewById(R.id.condition_imageview)
        val cardView: CardView = mView.findViewById(R.id.condition_cardview)
        val colorLayout: ConstraintLayout = mView.findViewById(R.id.condition_color_layout)

        init {
            this.titleTextView.typeface = boldFont
            this.contentTextView.typeface = regularFont
        }
    }

    /**
     * Legend row: its three titles only get a font, and onBindViewHolder binds nothing to it.
     */
    inner class ConditionsViewHolder(mView: View) : RecyclerView.ViewHolder(mView) {
        private val goodConditionTitleView: TextView = mView.findViewById(R.id.condition_good_title)
        private val poorConditionTitleView: TextView = mView.findViewById(R.id.condition_poor_title)
        private val badConditionTitleView: TextView = mView.findViewById(R.id.condition_bad_title)

        init {
            this.goodConditionTitleView.typeface = lightFont
            this.poorConditionTitleView.typeface = lightFont
            this.badConditionTitleView.typeface = lightFont
        }
    }

    inner class WindViewHolder(mView: View) : RecyclerView.ViewHolder(mView) {
        /**
         * Null until bindWindViewHolder runs; syncChart does nothing while it is null.
         */
        var chart: BarLineChartBase<*>? = null
        val titleTextView: TextView = mView.findViewById(R.id.title_textview)
        val unitTextView: TextView = mView.findViewById(R.id.unit_textview)
        val directionTextView: TextView = mView.findViewById(R.id.direction_textview)
        val chartContainerLayout: LinearLayout = mView.findViewById(R.id.wind_chart_container_layout)

        private val customXAxis: CustomXAxisWind = mView.findViewById(R.id.custom_x_axis)

        init {
            this.titleTextView.typeface = boldFont
            this.unitTextView.typeface = lightFont
            this.directionTextView.typeface = lightFont
        }

        fun setupXAxis(chart: BarLineChartBase<*>, labels: MutableList<String>) {
            customXAxis.setup(chart, labels)
        }

        fun updateXAxis() {
            // Called from syncChart after this holder's chart matrix changes, so the custom
            // direction labels are recomputed against the chart.
            customXAxis.onChartChange()
        }

        fun syncChart(currentChart: BarLineChartBase<*>) {
            chart?.let { chart ->
                if (chart != currentChart) {
                    // The source chart's matrix is read first; getOtherMatrix then merges it into
                    // this chart's own matrix.
                    val matrixFloatArray = getMatrixValues(currentChart)

                    val currentViewPortHandler = chart.viewPortHandler
                    val currentMatrix = getOtherMatrix(matrixFloatArray, chart)

                    // refresh applies the matrix through the viewport's limits and, because the
                    // last argument is true, redraws the chart.
                    currentViewPortHandler.refresh(currentMatrix, chart, true)
                    updateXAxis()
                }
            }
        }
    }

    /**
     * Uses the same sync steps as the wind holder, without an x-axis refresh.
     */
    inner class PrecipitationViewHolder(mView: View) : RecyclerView.ViewHolder(mView) {
        var chart: BarLineChartBase<*>? = null
        val titleTextView: TextView = mView.findViewById(R.id.title_textview)
        private val unitTextView: TextView = mView.findViewById(R.id.unit_textview)
        val updateTextView: TextView = mView.findViewById(R.id.update_textview)
        val chartContainerLayout: LinearLayout = mView.findViewById(R.id.precipitation_chart_container_layout)

        init {
            this.titleTextView.typeface = boldFont
            this.unitTextView.typeface = lightFont
            this.updateTextView.typeface = lightFont
        }

        fun syncChart(currentChart: BarLineChartBase<*>) {
            chart?.let { chart ->
                if (chart != currentChart) {
                    val matrixFloatArray = getMatrixValues(currentChart)

                    val currentViewPortHandler = chart.viewPortHandler
                    val currentMatrix = getOtherMatrix(matrixFloatArray, chart)

                    currentViewPortHandler.refresh(currentMatrix, chart, true)
                }
            }
        }
    }

    inner class EvaporationViewHolder(mView: View) : RecyclerView.ViewHolder(mView) {
        /**
         * backgroundChart can be null while foregroundChart is set, which happens when the row is
         * bound without data.
         */
        var backgroundChart: BarLineChartBase<*>? = null
        var foregroundChart: BarLineChartBase<*>? = null
        val titleTextView: TextView = mView.findViewById(R.id.title_textview)
        val yUnitTextView: TextView = mView.findViewById(R.id.y_unit_textview)
        val xUnitTextView: TextView = mView.findViewById(R.id.x_unit_textview)
        val warningCardView: CardView = mView.findViewById(R.id.warning_cardview)
        private val warningTextView: TextView = mView.findViewById(R.id.warning_textview)
        val chartBackgroundContainerLayout: LinearLayout = mView.findViewById(R.id.evaporation_chart_background_container_layout)
        val chartContainerLayout: LinearLayout = mView.findViewById(R.id.evaporation_chart_container_layout)

        init {
            this.titleTextView.typeface = boldFont
            this.yUnitTextView.typeface = lightFont
            this.xUnitTextView.typeface = lightFont
            this.warningTextView.typeface = boldFont
        }

        fun syncChart(currentChart: BarLineChartBase<*>) {
            // Only the foreground follows currentChart directly; syncCharts then carries the
            // foreground's matrix to the background.
            foregroundChart?.let { chart ->
                if (chart != currentChart) {
                    val matrixFloatArray = getMatrixValues(currentChart)

                    val currentViewPortHandler = chart.viewPortHandler
                    val currentMatrix = getOtherMatrix(matrixFloatArray, chart)

                    currentViewPortHandler.refresh(currentMatrix, chart, true)

                    syncCharts()
                }
            }
        }

        fun syncCharts() {
            // Returns without any change when either chart is missing. The offsets are copied
            // before the matrix is applied, so the background's plot area is aligned before it
            // receives the foreground's zoom and pan.
            val backgroundEvaporationChart = backgroundChart
            val evaporationChart = foregroundChart

            if (backgroundEvaporationChart != null && evaporationChart != null) {
                val matrixFloatArray = getMatrixValues(evaporationChart)

                backgroundEvaporationChart.setViewPortOffsets(
                    evaporationChart.viewPortHandler.offsetLeft(),
                    evaporationChart.viewPortHandler.offsetTop(),
                    evaporationChart.viewPortHandler.offsetRight(),
                    evaporationChart.viewPortHandler.offsetBottom()
                )

                val currentViewPortHandler = backgroundEvaporationChart.viewPortHandler
                val currentMatrix = getOtherMatrix(matrixFloatArray, backgroundEvaporationChart)

                currentViewPortHandler.refresh(currentMatrix, backgroundEvaporationChart, true)
            }
        }
    }
}
