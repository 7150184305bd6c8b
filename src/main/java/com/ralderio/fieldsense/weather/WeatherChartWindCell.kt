/*
 * Shows one wind chart card on the weather history screen. createChartIn inflates the card and
 * observes the per-sensor WeatherChartCellViewModel, and fetchData asks that model for history in
 * the current date range. Each chart the model publishes replaces the drawn LineChart and feeds
 * wind-direction labels to CustomXAxisWind. fetchData needs no views, but results are shown only
 * once createChartIn has attached the observer. Gesture callbacks redraw the custom axis and, at
 * the end of each gesture, tell the owner whether the zoom changed.
 */
package com.ralderio.fieldsense.weather

import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import com.ralderio.fieldsense.R
import com.ralderio.fieldsense.model.enums.TimePreset
import com.ralderio.fieldsense.model.enums.WindDirection
import com.ralderio.fieldsense.model.weather.HistorySensorDataType
import com.ralderio.fieldsense.view.utils.boldFont
import com.ralderio.fieldsense.view.utils.regularFont
import com.ralderio.fieldsense.view.views.CustomXAxisWind
import com.ralderio.fieldsense.weather.chart.WeatherChartConverter
import com.ralderio.fieldsense.weather.chart.builders.linechart.FSLineChart
import com.github.mikephil.charting.charts.LineChart
import com.github.mikephil.charting.listener.ChartTouchListener
import com.github.mikephil.charting.listener.OnChartGestureListener

import org.joda.time.DateTime
import org.joda.time.DateTimeZone

import timber.log.Timber

class WeatherChartWindCell(
    val activity: FragmentActivity,
    val sensor: HistorySensorDataType,
    parentViewModel: WeatherHistoryViewModel,
    private val onChartGestureEnd: ((Boolean) -> Unit)? = null
) : WeatherChartCellInterface, OnChartGestureListener {
    private lateinit var cardView: CardView
    private lateinit var chartContainer: LinearLayout
    private lateinit var progressBar: ProgressBar
    private lateinit var title: TextView
    private lateinit var unit: TextView
    private lateinit var extraTitleLabel: TextView
    private lateinit var extraLabel: TextView
    private lateinit var customXAxis: CustomXAxisWind

    private var currentChart: LineChart? = null

    private val weatherChartFactory = WeatherChartFactory(activity)
    /**
     * Keyed by sensor.name in the activity's scope, so each sensor type has one model that is
     * shared by cells for the same sensor in this activity and outlives configuration changes.
     */
    private val viewModel = ViewModelProviders.of(activity).get(
        sensor.name,
        WeatherChartCellViewModel::class.java
    )

    override val id = parentViewModel.deviceId
    override val dateRange = parentViewModel.dateRange
    override val preset = parentViewModel.preset

    override fun createChartIn(parent: ViewGroup) {
        cardView = weatherChartFactory.createWindCard(parent)
        chartContainer = cardView.findViewById(R.id.chart_holder)
        progressBar = cardView.findViewById(R.id.progressBar)
        title = cardView.findViewById(R.id.chart_title)
        title.setTypeface(boldFont)
        unit = cardView.findViewById(R.id.chart_unit)
        unit.setTypeface(boldFont)
        extraLabel = cardView.findViewById(R.id.chart_extra_stat_label)
        extraLabel.setTypeface(regularFont)
        extraTitleLabel = cardView.findViewById(R.id.chart_extra_stat_title)
        extraTitleLabel.setTypeface(regularFont)
        customXAxis = cardView.findViewById(R.id.custom_x_axis)

        // Loading is shown before observing because observe can deliver an already stored chart
        // straight away, and that delivery then clears the loading state.
        setLoading(true)
        observeConfiguration()

        parent.addView(cardView)
    }

    /**
     * A null chart leaves the loading state on. The old chart is removed first so the container
     * holds only one chart; if no date range is set, the observer stops there.
     */
    private val configObserver = Observer<WeatherChart?> {
        it?.let { validChart ->
            currentChart?.let { chartContainer.removeView(it) }

            val (since, until) = dateRange.value ?: return@Observer
            // Uses the same conversion as fetchData, so the chart data covers the window that was
            // fetched.
            val (iso8SinceDate, isoUntilDate) = convertDates(since, until, preset.value)

            WeatherHistoryConstants.getSensor(validChart.sensor).run {
                title.text = activity.getString(labelStringRes)
                unit.text = activity.getString(unitStringRes)
            }

            val lineChartData = WeatherChartConverter(activity)
                .createWeatherChartLineData(validChart, iso8SinceDate, isoUntilDate)
            val chart = FSLineChart.Builder(activity)
                .into(chartContainer)
                .setAnimationX(500)
                .setXMinimum(0f)
                .setXMaximum(lineChartData.valueFormatter.values.size - 1f)
                .setValueFormatter(lineChartData.valueFormatter)
                .addLegends(lineChartData.legends)
                .addHorizontalLimitLines(lineChartData.limitLines)
                .addDataSets(lineChartData.lineDataSet)
                .build().chart
            chart.setOnChartGestureListener(this)
            // The chart's own x labels are turned off, and customXAxis receives the direction
            // labels below.
            chart.xAxis.setDrawLabels(false)
            currentChart = chart

            val directionLabels = mutableListOf<String>()
            var lastWindDirection: WindDirection? = null
            // Adds one label per point of the WIND_DIRECTION series, using " " for points with no
            // value so labels stay aligned with x positions. valueOf throws
            // IllegalArgumentException for a name that WindDirection does not define, and
            // lastWindDirection ends up as the last non-null direction.
            validChart.data.firstOrNull { data -> data.sensor == HistorySensorDataType.WIND_DIRECTION }
                ?.values?.forEach { point ->
                    point.stringValue?.let { raw ->
                        val windDirection = WindDirection.valueOf(raw)
                        lastWindDirection = windDirection
                        directionLabels.add(activity.getString(windDirection.shortRes))
                    } ?: directionLabels.add(" ")
                }

            // With no direction at all, the extra labels keep their previous text.
            lastWindDirection?.let { windDirection ->
                extraTitleLabel.text = activity.getString(R.string.general__wind_direction)
                extraLabel.text = activity.getString(windDirection.titleRes)
            }

            customXAxis.visibility = View.VISIBLE
            customXAxis.setup(chart, directionLabels)
            setLoading(false)
        }
    }

    /**
     * INVISIBLE keeps each view's space, so the card does not change size while loading.
     */
    private fun setLoading(isLoading: Boolean) {
        val progressVisibility = if (isLoading) View.VISIBLE else View.INVISIBLE
        val contentVisibility = if (isLoading) View.INVISIBLE else View.VISIBLE
        title.visibility = contentVisibility
        unit.visibility = contentVisibility
        extraTitleLabel.visibility = contentVisibility
        extraLabel.visibility = contentVisibility
        customXAxis.visibility = contentVisibility
        progressBar.visibility = progressVisibility
    }

    private fun observeConfiguration() {
        viewModel.weatherChart.observe(activity, configObserver)
    }

    /**
     * Runs the observer and model cleanup first. If createChartIn never ran, removing cardView
     * throws UninitializedPropertyAccessException, which is logged and ignored.
     */
    override fun destroy(parent: ViewGroup) {
        try {
            viewModel.weatherChart.removeObserver(configObserver)
            viewModel.removeWeatherChart()
            currentChart?.let { chartContainer.removeView(it) }
            parent.removeView(cardView)
        } catch (exception: UninitializedPropertyAccessException) {
            Timber.e("Already removed or not yet created.")
        }
    }

    override fun fetchData() {
        // Without a device id or a date range, nothing is fetched.
        val deviceId = id ?: return
        val (since, until) = dateRange.value ?: return
        val (iso8SinceDate, isoUntilDate) = convertDates(since, until, preset.value)
        viewModel.fetchHistory(deviceId, sensor, iso8SinceDate, isoUntilDate)
    }

    private fun convertDates(
        since: DateTime,
        until: DateTime,
        preset: TimePreset?
    ): Pair<DateTime, DateTime> {
        // For LAST_DAY, since is ignored: the window ends at an even hour after the current hour
        // and starts 24 hours earlier. For example, 13:45 ends at 14:00, 14:10 ends at 16:00, and
        // any time in hour 22 or 23 ends at the next midnight. Other presets cover whole days,
        // from the start of since's day to the start of the day after until. Both results are then
        // expressed in UTC, which keeps the same instant.
        return when (preset) {
            TimePreset.LAST_DAY -> {
                val adjustedUntil = if (until.hourOfDay % 2 == 1) {
                    until.withTimeAtStartOfDay().plusHours(until.hourOfDay + 1)
                } else {
                    until.withTimeAtStartOfDay().plusHours(until.hourOfDay + 2)
                }
                Pair(
                    adjustedUntil.minusDays(1).withZone(DateTimeZone.UTC),
                    adjustedUntil.withZone(DateTimeZone.UTC)
                )
            }
            else -> Pair(
                since.withTimeAtStartOfDay().withZone(DateTimeZone.UTC),
                until.withTimeAtStartOfDay().plusDays(1).withZone(DateTimeZone.UTC)
            )
        }
    }

    /**
     * Long press, taps, fling and gesture start need no handling.
     */
    override fun onChartLongPressed(me: MotionEvent?) {

    }

    override fun onChartDoubleTapped(me: MotionEvent?) {

    }

    override fun onChartSingleTapped(me: MotionEvent?) {

    }

    override fun onChartFling(
        me1: MotionEvent?,
        me2: MotionEvent?,
        velocityX: Float,
        velocityY: Float
    ) {

    }

    /**
     * tempScaleX holds the last factor that onChartScale reported, and scaleX holds the one
     * remembered at the previous gesture end.
     */
    private var tempScaleX: Float = 1f
    private var scaleX = 1f

    override fun onChartScale(me: MotionEvent?, scaleX: Float, scaleY: Float) {
        customXAxis.onChartChange()
        // The parameter shadows the property, so this stores the reported factor.
        tempScaleX = scaleX
    }

    override fun onChartGestureEnd(
        me: MotionEvent?,
        lastPerformedGesture: ChartTouchListener.ChartGesture?
    ) {
        customXAxis.onChartChange()
        // Reports true when the last scale factor differs from the remembered one. After a zoom
        // step of 1.1, the next gesture end reports true and remembers 1.1; a pan after that
        // leaves both at 1.1 and reports false.
        onChartGestureEnd?.invoke(scaleX != tempScaleX)
        scaleX = tempScaleX
    }

    override fun onChartGestureStart(
        me: MotionEvent?,
        lastPerformedGesture: ChartTouchListener.ChartGesture?
    ) {

    }

    override fun onChartTranslate(me: MotionEvent?, dX: Float, dY: Float) {
        customXAxis.onChartChange()
    }
}
