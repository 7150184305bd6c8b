/*
 * Keeps charts in step while the user drags or zooms one evaporation line chart. On a scale,
 * translate or gesture end, it first calls syncCharts on the holder and then calls
 * adapter.syncCharts with currentChart as the chart to follow. The other gesture callbacks have
 * empty bodies, so taps, long presses and flings trigger no sync.
 */
package com.ralderio.fieldsense.view.adapters

import android.view.MotionEvent

import com.github.mikephil.charting.charts.LineChart
import com.github.mikephil.charting.listener.ChartTouchListener
import com.github.mikephil.charting.listener.OnChartGestureListener

class SprayingAnalysisAdapterBindEvaporationViewHolderInlinedLetLambda2 internal constructor(
    private val currentChart: LineChart,
    private val adapter: SprayingAnalysisAdapter,
    private val holder: SprayingAnalysisAdapter.EvaporationViewHolder
): OnChartGestureListener {
    override fun onChartGestureStart(me: MotionEvent, lastPerformedGesture: ChartTouchListener.ChartGesture) {}

    override fun onChartGestureEnd(me: MotionEvent, lastPerformedGesture: ChartTouchListener.ChartGesture) {
        // The holder syncs before the adapter, so the holder's state is already updated when the
        // adapter reads currentChart.
        holder.syncCharts()
        adapter.syncCharts(currentChart)
    }

    override fun onChartLongPressed(me: MotionEvent) {}

    override fun onChartDoubleTapped(me: MotionEvent) {}

    override fun onChartSingleTapped(me: MotionEvent) {}

    override fun onChartFling(me1: MotionEvent, me2: MotionEvent, velocityX: Float, velocityY: Float) {}

    override fun onChartScale(me: MotionEvent, scaleX: Float, scaleY: Float) {
        holder.syncCharts()
        adapter.syncCharts(currentChart)
    }

    override fun onChartTranslate(me: MotionEvent, dX: Float, dY: Float) {
        holder.syncCharts()
        adapter.syncCharts(currentChart)
    }
}
