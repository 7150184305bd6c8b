/*
 * Draws a custom two-row x axis for a bar or line chart from the MPAndroidChart library. It shades
 * a band across the chart's content width, and for each current axis entry it draws a bold label
 * taken from a caller-supplied list, a short vertical separator and a second label from the
 * chart's own value formatter. setup must run first: until it stores a chart, onDraw draws
 * nothing. drawOnCanvas reads the axis entries and the chart's transformer at draw time, so
 * onChartChange must be called to keep the labels aligned after the chart changes.
 */
package com.ralderio.fieldsense.view.views

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.os.Handler
import android.util.AttributeSet
import android.view.View
import com.ralderio.fieldsense.utils.MetricsUtil.convertDpToPixel
import com.ralderio.fieldsense.view.utils.extraBoldFont
import com.github.mikephil.charting.charts.BarLineChartBase
import com.github.mikephil.charting.utils.MPPointF
import com.github.mikephil.charting.utils.Utils

class CustomXAxisWind @JvmOverloads constructor(
  context: Context,
  attrs: AttributeSet? = null,
  defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

  /**
   * Upper-row paint: its size and color are copied from the chart in setup, but its typeface stays
   * extraBoldFont.
   */
  private val mAxisLabelTopPaint: Paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
    textAlign = Paint.Align.CENTER
    typeface = extraBoldFont
  }
  /**
   * Lower-row paint: its typeface, size and color all come from the chart's x axis in setup.
   */
  private val mAxisLabelPaint: Paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
    textAlign = Paint.Align.CENTER
  }
  /**
   * Indexed by the truncated value of each axis entry; when that index is past the end of the
   * list, a single space is drawn instead.
   */
  private var labels: List<String> = emptyList()
  private val rectanglePaint: Paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
    color = Color.LTGRAY
    strokeWidth = 0f
    style = Paint.Style.FILL
    alpha = 90
  }
  private val mLinePaint: Paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
    color = Color.DKGRAY
    strokeWidth = 1f
    style = Paint.Style.STROKE
    alpha = 255
  }
  /**
   * Stays null until setup succeeds, and onDraw skips drawing while it is null.
   */
  private var chart: BarLineChartBase<*>? = null

  // ---------------- //
  // ---- PUBLIC ---- //
  // ---------------- //

  fun setup(chart: BarLineChartBase<*>, labels: List<String>) {
    // An empty chart hides the view and leaves chart null, so later invalidations draw nothing.
    if(chart.isEmpty) {
      this.visibility = GONE
      return
    }
    this.chart = chart
    this.labels = labels

    mAxisLabelTopPaint.color = chart.xAxis.textColor
    mAxisLabelTopPaint.textSize = chart.xAxis.textSize
    mAxisLabelPaint.typeface = chart.xAxis.typeface
    mAxisLabelPaint.textSize = chart.xAxis.textSize
    mAxisLabelPaint.color = chart.xAxis.textColor
    // Handler() binds to the calling thread's Looper, so setup must run on a Looper thread. The
    // redraw happens 200 ms later, not at once.
    Handler().postDelayed({ invalidate() }, 200)
  }

  override fun onDraw(canvas: Canvas) {
    super.onDraw(canvas)

    chart?.let {
      drawOnCanvas(canvas, it)
    }
  }

  // ----------------- //
  // ---- PRIVATE ---- //
  // ----------------- //

  private fun drawOnCanvas(canvas: Canvas, chart: BarLineChartBase<*>) {
    // Holds interleaved x,y pairs as pointValuesToPixel expects, and only the x slots are filled.
    // For example, 3 entries give 6 slots, and slots 0, 2 and 4 hold entries 0 to 2.
    val position = FloatArray(chart.xAxis.mEntryCount * 2)
    canvas.drawRect(
      chart.viewPortHandler.contentLeft(), 0f, chart.viewPortHandler.contentRight(),
      convertDpToPixel(19.04761905f, context), rectanglePaint
    )
    val entries = chart.xAxis.mEntries

    for (i in position.indices step 2) {
      position[i] = entries[i / 2]
    }

    val transformer = chart.rendererXAxis.transformer
    // Converts the values in place, so position[i] now holds the pixel x of entry i/2.
    transformer.pointValuesToPixel(position)
    val save: Int = canvas.save()
    val rotationAngle = chart.xAxis.labelRotationAngle
    for (i in position.indices step 2) {
      val x = entries[i / 2]
      val midX = position[i]
      // The entry value is truncated to an index, so 2.7 selects labels[2].
      val label: String = if (x.toInt() < labels.size) labels[x.toInt()] else " "


      val value = label
      val valueWidth = Utils.calcTextWidth(mAxisLabelTopPaint, value)
      // The label is centered on midX and then pulled left by any overflow past the right edge.
      // For example, midX 1000 and width 60 on a 1020 px canvas give a start of 970 and an end of
      // 1030, so the start moves to 960. Overflow on the left is not adjusted.
      var valueStartX = midX - valueWidth / 2
      val valueEndX = valueStartX + valueWidth
      if (valueEndX > canvas.width) {
        val offset = valueEndX - canvas.width
        valueStartX = valueStartX - offset
      }
      drawLabel(canvas, value, valueStartX, convertDpToPixel(3.80952381f, context), mAxisLabelTopPaint, MPPointF.getInstance(0f, 0f), rotationAngle)

      // The separator sits half a pixel left of the entry's pixel position.
      drawSeparators(canvas, position[i] - 0.5f)

      // The lower label formats the same entry value with the chart's own formatter, so both rows
      // stay in step with the chart's axis.
      val dateLabel = chart.xAxis.valueFormatter.getFormattedValue(x)
      val dateWidth = Utils.calcTextWidth(mAxisLabelPaint, dateLabel)
      var dateStartX = midX - dateWidth / 2
      val dateEndX = dateStartX + dateWidth
      if (dateEndX > canvas.width) {
        val offset = dateEndX - canvas.width
        dateStartX = dateStartX - offset
      }

      drawLabel(canvas, dateLabel, dateStartX, convertDpToPixel(30.47619048f, context), mAxisLabelPaint, MPPointF.getInstance(0f, 0f), rotationAngle)

    }

    canvas.restoreToCount(save)
  }

  private fun drawSeparators(canvas: Canvas, positionX: Float) {
    val separatorPath = Path()
    val topY = convertDpToPixel(15.23809524f, context)
    separatorPath.moveTo(positionX, topY)
    separatorPath.lineTo(positionX, topY + convertDpToPixel(13.33333333f, context))
    canvas.drawPath(separatorPath, mLinePaint)
  }

  private fun drawLabel(c: Canvas, formattedLabel: String, x: Float, y: Float, paint: Paint, anchor: MPPointF, angleDegrees: Float) {
    Utils.drawXAxisValue(c, formattedLabel, x, y, paint, anchor, angleDegrees)
  }

  /**
   * The owner calls this when the chart changes, so the next draw re-reads the entries and the
   * transform.
   */
  fun onChartChange() {
    invalidate()
  }
}
