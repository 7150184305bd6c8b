/*
 * Turns an allocation task's NDVI grid into a bitmap where each cell is coloured by its allocation
 * value. It keeps the colour-to-value map of the last bitmap, so colorToAllocation can read a
 * value back from a pixel colour. A cell's value is the VRM override if present, otherwise the
 * allocation of the NDVI interval holding its reading. Distinct values are spread over a
 * yellow-to-red scale. Both public methods are synchronized, so the lookup map is never read
 * mid-rebuild.
 */
package com.ralderio.fieldsense.logic.vrm

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color

import androidx.core.content.ContextCompat
import androidx.core.graphics.ColorUtils

import com.ralderio.fieldsense.R
import com.ralderio.fieldsense.model.allocation.AllocationTask
import com.ralderio.fieldsense.model.allocation.NdviInterval
import com.ralderio.fieldsense.model.allocation.VrmObject

class NdviPlotter private constructor(private val context: Context) {

    private val allocationsByColor = HashMap<Int, Float>()

    @Synchronized
    fun fromNdvi(allocationTask: AllocationTask): Bitmap? {
        val ndvi = allocationTask.ndvi ?: return null
        val vrm = allocationTask.vrmObject ?: return null

        val rows = ndvi.size
        val columns = ndvi.maxOfOrNull { it.size } ?: 0
        if (rows == 0 || columns == 0) return null

        val allocations = Array(rows) { row ->
            Array(columns) { column -> allocationAt(vrm, ndvi, row, column) }
        }
        val colors = colorsFor(allocations.flatMap { it.filterNotNull() }.distinct().sorted())
        if (colors.isEmpty()) return null

        allocationsByColor.clear()
        colors.forEach { (allocation, color) -> allocationsByColor[color] = allocation }

        // Cells are square, between 1 and 16 px, sized so the longer side stays near 512 px. E.g.
        // 40 rows × 20 columns gives 512 / 40 = 12, so the bitmap is 240 × 480.
        val cellSize = maxOf(1, minOf(MAX_CELL_SIZE, MAX_SIDE / maxOf(rows, columns)))
        val width = columns * cellSize
        val height = rows * cellSize
        val pixels = IntArray(width * height)
        for (y in 0 until height) {
            val row = allocations[y / cellSize]
            for (x in 0 until width) {
                pixels[y * width + x] = row[x / cellSize]?.let { colors[it] } ?: Color.TRANSPARENT
            }
        }

        return Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).apply {
            setPixels(pixels, 0, width, 0, 0, width, height)
        }
    }

    @Synchronized
    fun colorToAllocation(color: Int): Float? = allocationsByColor[color]

    private fun allocationAt(vrm: VrmObject, ndvi: Array<Array<Float?>>, row: Int, column: Int): Float? {
        vrm.overrides.getOrNull(row)?.getOrNull(column)?.let { return it }
        val value = ndvi[row].getOrNull(column) ?: return null
        return intervalFor(vrm.ndviIntervals, value)?.allocation
    }

    private fun intervalFor(intervals: List<NdviInterval>, value: Float): NdviInterval? {
        if (intervals.isEmpty()) return null
        val highest = intervals.maxByOrNull { it.max }
        // Intervals are half-open [min, max), except the one with the highest max, which also
        // includes its max. A value outside every interval takes the nearest one. E.g. with [0,
        // 0.3) and [0.3, 0.6], 0.6 falls in the second interval, and 0.75 also goes to the second
        // because it is 0.15 away versus 0.45 from the first.
        return intervals.firstOrNull { value >= it.min && (value < it.max || (it === highest && value <= it.max)) }
                ?: intervals.minByOrNull { if (value < it.min) it.min - value else value - it.max }
    }

    private fun colorsFor(allocations: List<Float>): Map<Float, Int> {
        val low = ContextCompat.getColor(context, R.color.md_yellow_400)
        val high = ContextCompat.getColor(context, R.color.md_red_900)
        val used = HashSet<Int>()
        val min = allocations.firstOrNull() ?: return emptyMap()
        val max = allocations.last()

        return allocations.associateWith { allocation ->
            val ratio = if (max > min) (allocation - min) / (max - min) else 0f
            var color = ColorUtils.blendARGB(low, high, ratio) or OPAQUE
            // A colliding colour is bumped by one within the RGB bits until it is unused, so the
            // reverse lookup maps each colour to exactly one allocation.
            while (!used.add(color)) {
                color = ((color + 1) and 0x00FFFFFF) or OPAQUE
            }
            color
        }
    }

    companion object {
        private const val MAX_SIDE = 512
        private const val MAX_CELL_SIZE = 16
        private const val OPAQUE = -0x1000000

        @Volatile
        private var instance: NdviPlotter? = null

        fun getInstance(context: Context): NdviPlotter =
                instance ?: synchronized(this) {
                    instance ?: NdviPlotter(context.applicationContext).also { instance = it }
                }
    }
}
