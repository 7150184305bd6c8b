// Stand-in for MPAndroidChart's XAxisRenderer: computes the x axis label positions for the visible range; draws a label when asked.
package com.github.mikephil.charting.renderer;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;

import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.utils.MPPointF;
import com.github.mikephil.charting.utils.Transformer;
import com.github.mikephil.charting.utils.Utils;
import com.github.mikephil.charting.utils.ViewPortHandler;

public class XAxisRenderer {

    /**
     * Fixed at six, whereas the library takes the count from the axis's label count setting.
     */
    private static final int LABEL_COUNT = 6;

    protected final ViewPortHandler mViewPortHandler;
    protected final XAxis mXAxis;
    protected final Transformer mTrans;
    protected final Paint mAxisLabelPaint;

    public XAxisRenderer(ViewPortHandler viewPortHandler, XAxis xAxis, Transformer trans) {
        mViewPortHandler = viewPortHandler;
        mXAxis = xAxis;
        mTrans = trans;
        mAxisLabelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mAxisLabelPaint.setColor(Color.BLACK);
        mAxisLabelPaint.setTextAlign(Paint.Align.CENTER);
        mAxisLabelPaint.setTextSize(Utils.convertDpToPixel(10f));
    }

    public Transformer getTransformer() {
        return mTrans;
    }

    public void computeAxis(float min, float max) {
        float[] touch = new float[9];
        mViewPortHandler.getMatrixTouch().getValues(touch);
        if (mViewPortHandler.contentWidth() > 10f && touch[Matrix.MSCALE_X] > 1f) {
            float[] edges = {mViewPortHandler.contentLeft(), mViewPortHandler.offsetTop(), mViewPortHandler.contentRight(), mViewPortHandler.offsetTop()};
            mTrans.pixelsToValue(edges);
            min = edges[0];
            max = edges[2];
        }
        computeAxisValues(min, max);
    }

    /**
     * Unlike the library, this does not set the axis's decimal count and does not go on to measure
     * label sizes.
     */
    protected void computeAxisValues(float min, float max) {
        double range = Math.abs(max - min);
        if (range <= 0 || Double.isInfinite(range) || Double.isNaN(range)) {
            mXAxis.mEntries = new float[]{};
            mXAxis.mEntryCount = 0;
            return;
        }
        double interval = roundToNextSignificant(range / LABEL_COUNT);
        if (mXAxis.isGranularityEnabled() && interval < mXAxis.getGranularity()) {
            interval = mXAxis.getGranularity();
        }
        double intervalMagnitude = roundToNextSignificant(Math.pow(10, (int) Math.log10(interval)));
        if ((int) (interval / intervalMagnitude) > 5) {
            interval = Math.floor(10 * intervalMagnitude);
        }
        double first = interval == 0.0 ? 0.0 : Math.ceil(min / interval) * interval;
        if (mXAxis.isCenterAxisLabelsEnabled()) {
            first -= interval;
        }
        double last = interval == 0.0 ? 0.0 : Math.nextUp(Math.floor(max / interval) * interval);
        int n = mXAxis.isCenterAxisLabelsEnabled() ? 1 : 0;
        if (interval != 0.0) {
            for (double f = first; f <= last; f += interval) {
                ++n;
            }
        }
        float[] entries = new float[n];
        double f = first;
        for (int i = 0; i < n; i++, f += interval) {
            entries[i] = f == 0.0 ? 0f : (float) f;
        }
        mXAxis.mEntries = entries;
        mXAxis.mEntryCount = n;
    }

    protected void drawLabel(Canvas c, String formattedLabel, float x, float y, MPPointF anchor, float angleDegrees) {
        Utils.drawXAxisValue(c, formattedLabel, x, y, mAxisLabelPaint, anchor, angleDegrees);
    }

    private static double roundToNextSignificant(double number) {
        if (Double.isInfinite(number) || Double.isNaN(number) || number == 0.0) {
            return 0;
        }
        float d = (float) Math.ceil((float) Math.log10(number < 0 ? -number : number));
        int pw = 1 - (int) d;
        float magnitude = (float) Math.pow(10, pw);
        long shifted = Math.round(number * magnitude);
        return shifted / magnitude;
    }
}
