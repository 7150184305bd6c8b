/*
 * Styles MPAndroidChart data sets in place and returns the same instance, so calls can be chained
 * or used inline. Each method binds its set to the left y axis, the axis that ConfiguresCharts
 * keeps visible. Line sets are drawn without per-point circles or value labels. The point helper
 * instead builds a single-entry set that draws only one styled circle. Bar sets show their values
 * as black text.
 */
package com.ralderio.fieldsense.view.charts

import android.graphics.Color
import android.graphics.Typeface
import androidx.core.content.ContextCompat
import com.ralderio.fieldsense.FieldSenseApplication
import com.ralderio.fieldsense.R
import com.ralderio.fieldsense.weather.chart.builders.linechart.FSChartBuilderPointData
import com.github.mikephil.charting.components.YAxis
import com.github.mikephil.charting.data.BarDataSet
import com.github.mikephil.charting.data.LineDataSet

class ConfiguresDataSets {

    companion object {

        /**
         * The defaults give a 1.5-width straight-segment line. Only the color is required.
         */
        fun configureLineDataSet(dataSet: LineDataSet,
                                 color: Int,
                                 lineWidth : Float = 1.5f,
                                 mode : LineDataSet.Mode = LineDataSet.Mode.LINEAR,
                                 dashed: Boolean = false): LineDataSet {
            return dataSet.apply {
                setColor(color)
                setFormLineWidth(2f)
                setLineWidth(lineWidth)
                setDrawCircles(false)
                setDrawValues(false)
                // The dashes are 5 units on and 5 units off, starting at phase 0.
                if (dashed) enableDashedLine(5f, 5f, 0f)
                setMode(mode)

                setAxisDependency(YAxis.AxisDependency.LEFT)
            }
        }

        /**
         * Styles the line the same way as configureLineDataSet, without the dash option. It also
         * shades the area under the line. fillAlpha runs from 0 to 255, and the default of 255
         * makes the fill opaque.
         */
        fun configureFilledLineDataSet(dataSet: LineDataSet,
                                       color: Int,
                                       lineWidth : Float = 1.5f,
                                       mode : LineDataSet.Mode = LineDataSet.Mode.LINEAR,
                                       fillColor : Int,
                                       fillAlpha : Int = 255): LineDataSet {
            return dataSet.apply {
                setColor(color)
                setFormLineWidth(2f)
                setLineWidth(lineWidth)
                setDrawCircles(false)
                setDrawValues(false)
                setMode(mode)

                setAxisDependency(YAxis.AxisDependency.LEFT)
                setDrawFilled(true)
                setFillColor(fillColor)
                setFillAlpha(fillAlpha)
            }
        }

        fun configurePointDataSet(data: FSChartBuilderPointData): LineDataSet {
            // The label is empty and the line width is 0, so the set's single entry shows only as
            // a circle marker.
            return LineDataSet(listOf(data.point), "").apply {
                setColor(ContextCompat.getColor(FieldSenseApplication.instance.applicationContext, R.color.white))
                setFormLineWidth(0f)
                setLineWidth(0f)
                setDrawCircles(true)
                // The hole is drawn and sized only for a positive holeRadius. A radius of 0 or
                // less gives a solid dot.
                setDrawCircleHole(data.holeRadius > 0)
                if (data.holeRadius > 0){
                    setCircleHoleRadius(data.holeRadius)
                }
                setCircleRadius(data.radius)
                setCircleColors(listOf(data.colorRes))
                setDrawValues(false)
                setAxisDependency(YAxis.AxisDependency.LEFT)
            }
        }

        fun configureBarDataSet(dataSet: BarDataSet, color: Int): BarDataSet {
            return dataSet.apply {
                setColor(color)
                setFormLineWidth(2f)
                setAxisDependency(YAxis.AxisDependency.LEFT)
                setValueTextSize(10f)
                setValueTypeface(Typeface.DEFAULT)
                setValueTextColor(Color.BLACK)
                setDrawValues(true)
                // With a border width of 0, the white border color has no visible effect unless
                // the width is raised later.
                setBarBorderWidth(0f)
                setBarBorderColor(Color.WHITE)
            }
        }
    }
}
