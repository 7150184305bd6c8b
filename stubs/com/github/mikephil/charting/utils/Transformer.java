// Stand-in for MPAndroidChart's Transformer: maps chart values to pixels (value scale, touch matrix, offsets) and back.
package com.github.mikephil.charting.utils;

import android.graphics.Matrix;

public class Transformer {

    private final ViewPortHandler mViewPortHandler;
    private float mValueMinX = 0f;
    private float mValueMinY = 0f;
    private float mValueScaleX = 1f;
    private float mValueScaleY = -1f;
    private float mOffsetX = 0f;
    private float mOffsetY = 0f;

    public Transformer(ViewPortHandler viewPortHandler) {
        mViewPortHandler = viewPortHandler;
    }

    public void prepareMatrixValuePx(float xChartMin, float deltaX, float deltaY, float yChartMin) {
        float scaleX = mViewPortHandler.contentWidth() / deltaX;
        float scaleY = mViewPortHandler.contentHeight() / deltaY;
        mValueMinX = xChartMin;
        mValueMinY = yChartMin;
        // Also turns a NaN scale into 0, where MPAndroidChart zeroes only an infinite one.
        mValueScaleX = Float.isInfinite(scaleX) || Float.isNaN(scaleX) ? 0f : scaleX;
        mValueScaleY = Float.isInfinite(scaleY) || Float.isNaN(scaleY) ? 0f : -scaleY;
    }

    /**
     * Gives only MPAndroidChart's non-inverted offset; the library's method takes a flag that
     * inverts the y axis.
     */
    public void prepareMatrixOffset() {
        mOffsetX = mViewPortHandler.offsetLeft();
        mOffsetY = mViewPortHandler.getChartHeight() - mViewPortHandler.offsetBottom();
    }

    public void pointValuesToPixel(float[] pts) {
        float[] touch = new float[9];
        mViewPortHandler.getMatrixTouch().getValues(touch);
        for (int i = 0; i + 1 < pts.length; i += 2) {
            float x = (pts[i] - mValueMinX) * mValueScaleX;
            float y = (pts[i + 1] - mValueMinY) * mValueScaleY;
            // Ignores the touch matrix's perspective entries, which Android's Matrix.mapPoints
            // applies.
            pts[i] = touch[Matrix.MSCALE_X] * x + touch[Matrix.MSKEW_X] * y + touch[Matrix.MTRANS_X] + mOffsetX;
            pts[i + 1] = touch[Matrix.MSKEW_Y] * x + touch[Matrix.MSCALE_Y] * y + touch[Matrix.MTRANS_Y] + mOffsetY;
        }
    }

    public void pixelsToValue(float[] pixels) {
        float[] touch = new float[9];
        mViewPortHandler.getMatrixTouch().getValues(touch);
        float det = touch[Matrix.MSCALE_X] * touch[Matrix.MSCALE_Y] - touch[Matrix.MSKEW_X] * touch[Matrix.MSKEW_Y];
        for (int i = 0; i + 1 < pixels.length; i += 2) {
            float px = pixels[i] - mOffsetX - touch[Matrix.MTRANS_X];
            float py = pixels[i + 1] - mOffsetY - touch[Matrix.MTRANS_Y];
            float x = (touch[Matrix.MSCALE_Y] * px - touch[Matrix.MSKEW_X] * py) / det;
            float y = (touch[Matrix.MSCALE_X] * py - touch[Matrix.MSKEW_Y] * px) / det;
            pixels[i] = mValueScaleX == 0f ? mValueMinX : x / mValueScaleX + mValueMinX;
            pixels[i + 1] = mValueScaleY == 0f ? mValueMinY : y / mValueScaleY + mValueMinY;
        }
    }
}
