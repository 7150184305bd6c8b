/*
 * Draws a replacement x-axis under an MPAndroidChart chart: a grey band, a coloured dot per entry
 * for its sensor type, and the chart's own formatted label below it. setup copies the chart's axis
 * font, size and colour and stores the chart. Each draw reads the chart's current axis entries and
 * transformer, so the owner calls onChartChange whenever the chart pans or zooms to keep the two
 * aligned.
 */
package com.ralderio.fieldsense.view.views

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.os.Handler
import android.util.AttributeSet
import android.view.View
import androidx.core.content.ContextCompat
import com.ralderio.fieldsense.model.weather.HistorySensorDataType
import com.ralderio.fieldsense.utils.MetricsUtil.convertDpToPixel
import com.ralderio.fieldsense.weather.WeatherHistoryConstants
import com.github.mikephil.charting.charts.BarLineChartBase
import com.github.mikephil.charting.utils.MPPointF
import com.github.mikephil.charting.utils.Utils

class CustomXAxis @JvmOverloads constructor(
  context: Context,
  attrs: AttributeSet? = null,
  defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

  private val mAxisLabelPaint: Paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
    textAlign = Paint.Align.CENTER
  }
  private val mTypePaint: Paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
    style = Paint.Style.FILL
  }
  private val rectanglePaint: Paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
    color = Color.LTGRAY
    strokeWidth = 0f
    style = Paint.Style.FILL
    alpha = 90
  }
  private var types: List<HistorySensorDataType?> = emptyList()
  private var chart: BarLineChartBase<*>? = null

  // ---------------- //
  // ---- PUBLIC ---- //
  // ---------------- //

  fun setup(chart: BarLineChartBase<*>, types: List<HistorySensorDataType?>) {
    // An empty chart hides this view and leaves chart null, so onDraw draws nothing.
    if (chart.isEmpty) {
      this.visibility = GONE
      return
    }
    this.chart = chart
    this.types = types

    mAxisLabelPaint.typeface = chart.xAxis.typeface
    mAxisLabelPaint.textSize = chart.xAxis.textSize
    mAxisLabelPaint.color = chart.xAxis.textColor
    // Posts one extra redraw 200 ms later on the calling thread's Looper, besides the normal draw
    // pass.
    Handler().postDelayed({ invalidate() }, 200)
  }

  fun onChartChange() {
    invalidate()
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
    // Even slots hold entry x values and odd slots stay 0 as y, the pair layout that
    // pointValuesToPixel expects. Entries [0, 1, 2] give [0, 0, 1, 0, 2, 0], which are then
    // converted to pixels in place.
    val position = FloatArray(chart.xAxis.mEntryCount * 2)
    canvas.drawRect(
      chart.viewPortHandler.contentLeft(), 0f, chart.viewPortHandler.contentRight(),
      convertDpToPixel(19.04761905f, context), rectanglePaint
    )
    val entries = chart.xAxis.mEntries

    for (i in position.indices step 2) {
      position[i] = entries[i / 2]
    }

    chart.rendererXAxis.transformer.pointValuesToPixel(position)
    val save: Int = canvas.save()
    val rotationAngle = chart.xAxis.labelRotationAngle
    val typeRadius = convertDpToPixel(4f, context)
    val typeCenterY = convertDpToPixel(9.52380952f, context)

    for (i in position.indices step 2) {
      val x = entries[i / 2]
      val midX = position[i]
      // Entries scrolled outside the content area get no dot and no label.
      if (midX < chart.viewPortHandler.contentLeft() || midX > chart.viewPortHandler.contentRight()) {
        continue
      }

      // The entry's x value is used as an index into types, so a fractional x is truncated, and a
      // missing or null type draws no dot.
      types.getOrNull(x.toInt())?.let { type ->
        mTypePaint.color = ContextCompat.getColor(context, WeatherHistoryConstants.getSensor(type).colorRes)
        canvas.drawCircle(midX, typeCenterY, typeRadius, mTypePaint)
      }

      val timeLabel = chart.xAxis.valueFormatter.getFormattedValue(x)
      val timeWidth = Utils.calcTextWidth(mAxisLabelPaint, timeLabel)
      var timeStartX = midX - timeWidth / 2
      val timeEndX = timeStartX + timeWidth
      // A label that runs past the right edge is shifted left. A 40 px label at midX 990 on a 1000
      // px canvas would end at 1010, so it starts at 960 instead of 970.
      if (timeEndX > canvas.width) {
        timeStartX -= timeEndX - canvas.width
      }

      Utils.drawXAxisValue(canvas, timeLabel, timeStartX, convertDpToPixel(30.47619048f, context), mAxisLabelPaint, MPPointF.getInstance(0f, 0f), rotationAngle)
    }

    canvas.restoreToCount(save)
  }
}
