/*
 * Draws a filled pie wedge from the view's centre, sized by percentage and coloured by colorRes,
 * then draws the image over it. The path is rebuilt on every draw, so changes to either property
 * show at the next redraw.
 */
package com.ralderio.fieldsense.view.views

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView

class PercentageView : AppCompatImageView {
    private val mPaint: Paint
    private lateinit var mPath: Path

    var colorRes: Int? = null
    var percentage: Float = 0.toFloat()

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        mPaint = Paint()
        mPaint.style = Paint.Style.FILL
        mPath = Path()
    }

    override fun onDraw(canvas: Canvas?) {
        val half: Float = width / 2.toFloat()
        mPath.reset()
        mPath.moveTo(half, half)
        val rectF = RectF(0.toFloat(), 0.toFloat(), width.toFloat(), height.toFloat())
        // The arc starts at 12 o'clock (-90°) and sweeps 3.6 degrees per percent, clockwise:
        // percentage 25 gives 90°, a quarter ending at 3 o'clock, and 100 gives a full circle.
        mPath.addArc(rectF, -90f, 3.6f * percentage)
        mPath.lineTo(half, half)
        mPath.close()
        // When colorRes is null the paint keeps its last colour, which is black on the first draw.
        if (colorRes != null) {
            mPaint.color = colorRes!!
        }
        canvas?.drawPath(mPath, mPaint)
        // Drawing the image after the wedge keeps the image on top.
        super.onDraw(canvas)
    }
}
