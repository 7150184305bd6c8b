/*
 * Fills the whole view with white and, when radius is non-zero, clears a circle centered on the
 * middle of the top edge, which leaves a transparent half-disc notch. Setting radius does not
 * redraw the view by itself.
 */
package com.ralderio.fieldsense.view.views

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.util.AttributeSet
import android.view.View
import com.ralderio.fieldsense.R

class CutOutView : View {

    val paint = Paint()

    var radius: Float = 0f

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        this.setLayerType(View.LAYER_TYPE_HARDWARE, null)
        paint.color = context!!.getColor(R.color.white)
        paint.style = Paint.Style.FILL
    }

    override fun onDraw(canvas: Canvas) {
        // The previous draw left CLEAR set on the shared paint, so it is reset before the fill.
        paint.xfermode = null
        canvas.drawPaint(paint)

        if (radius != 0f) {
            paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.CLEAR)
            canvas.drawCircle(this.width / 2F, 0F, radius, paint)
        }

        super.onDraw(canvas)
    }
}
