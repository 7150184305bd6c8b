/*
 * Keeps a group of charts in step horizontally. When this listener's own chart is scaled, dragged
 * or double-tapped, it copies the x-scale and x-translation from that chart's touch matrix to
 * every other visible chart in the shared collection. Vertical zoom and position stay independent
 * for each chart. Each chart needs its own listener, with self set to that chart and charts set to
 * the same shared collection, so that a gesture on any chart spreads to the rest. Gestures that
 * move nothing, such as taps, flings and long presses, are ignored.
 */
package com.ralderio.fieldsense.view.charts

import android.graphics.Matrix
import android.view.MotionEvent
import android.view.View
import com.github.mikephil.charting.charts.Chart
import com.github.mikephil.charting.listener.ChartTouchListener
import com.github.mikephil.charting.listener.OnChartGestureListener

class ChartGestureListener(private val self: Chart<*>, private val charts: Collection<Chart<*>>) : OnChartGestureListener {

    override fun onChartGestureStart(me: MotionEvent, lastPerformedGesture: ChartTouchListener.ChartGesture) {}
    override fun onChartGestureEnd(me: MotionEvent, lastPerformedGesture: ChartTouchListener.ChartGesture) {}
    override fun onChartLongPressed(me: MotionEvent) {}
    override fun onChartDoubleTapped(me: MotionEvent) { syncCharts() }
    override fun onChartSingleTapped(me: MotionEvent) {}
    override fun onChartFling(me1: MotionEvent, me2: MotionEvent, velocityX: Float, velocityY: Float) {}
    override fun onChartScale(me: MotionEvent, scaleX: Float, scaleY: Float) { syncCharts() }
    override fun onChartTranslate(me: MotionEvent, dX: Float, dY: Float) { syncCharts() }

    // Synchronizes all other visible charts with this chart
    fun syncCharts() {
        // Holds the nine values of the 3x3 android.graphics.Matrix, indexed by the Matrix.M*
        // constants.
        val mMatrix = FloatArray(9)
        val otherMatrix = FloatArray(9)
        // Reads the matrix values of this chart
        // and applies its horizontal part to all other charts.
        self.viewPortHandler.let { srcViewPort ->
            srcViewPort.matrixTouch.getValues(mMatrix)
            // The source chart is left out so its matrix is not rewritten with its own values.
            charts.filter { it != self }.forEach { chart ->
                if (chart.visibility == View.VISIBLE) {
                    chart.viewPortHandler.let { dstViewPort ->
                        dstViewPort.matrixTouch.let { m ->
                            m.getValues(otherMatrix)
                            // For example, a source with x-scale 2 and x-translation -150 gives
                            // each target x-scale 2 and x-translation -150, with its y values
                            // unchanged.
                            otherMatrix[Matrix.MSCALE_X] = mMatrix[Matrix.MSCALE_X] //x-axis scale
                            otherMatrix[Matrix.MTRANS_X] = mMatrix[Matrix.MTRANS_X] //x-axis translation
                            m.setValues(otherMatrix)
                            // Hands the edited matrix back to the chart's viewport, and the true
                            // flag asks for a redraw.
                            chart.viewPortHandler.refresh(m, chart, true)
                        }
                    }
                }
            }
        }
    }
}
