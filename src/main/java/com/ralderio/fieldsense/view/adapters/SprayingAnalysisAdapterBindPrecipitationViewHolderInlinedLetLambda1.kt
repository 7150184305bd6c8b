/*
 * Passes scale, translate and gesture-end events from one precipitation CombinedChart to
 * adapter.syncCharts, naming currentChart as the chart whose viewport changed. Unlike the
 * evaporation and wind listeners, it makes no call on its holder before the adapter call. Start,
 * tap, long-press and fling events do nothing.
 */
package com.ralderio.fieldsense.view.adapters

import android.view.MotionEvent

import com.github.mikephil.charting.charts.CombinedChart
import com.github.mikephil.charting.listener.ChartTouchListener
import com.github.mikephil.charting.listener.OnChartGestureListener

class SprayingAnalysisAdapterBindPrecipitationViewHolderInlinedLetLambda1 internal constructor(
    private val currentChart: CombinedChart,
    private val adapter: SprayingAnalysisAdapter,
    private val holder: SprayingAnalysisAdapter.PrecipitationViewHolder
): OnChartGestureListener {
    override fun onChartGestureStart(me: MotionEvent, lastPerformedGesture: ChartTouchListener.ChartGesture) {}

    override fun onChartGestureEnd(me: MotionEvent, lastPerformedGesture: ChartTouchListener.ChartGesture) {
        adapter.syncCharts(currentChart)
    }

    override fun onChartLongPressed(me: MotionEvent) {}

    override fun onChartDoubleTapped(me: MotionEvent) {}

    override fun onChartSingleTapped(me: MotionEvent) {}

    override fun onChartFling(me1: MotionEvent, me2: MotionEvent, velocityX: Float, velocityY: Float) {}

    override fun onChartScale(me: MotionEvent, scaleX: Float, scaleY: Float) {
        adapter.syncCharts(currentChart)
    }

    override fun onChartTranslate(me: MotionEvent, dX: Float, dY: Float) {
        adapter.syncCharts(currentChart)
    }
}
