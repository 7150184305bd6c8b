// Stand-in for MPAndroidChart's BarLineChartBase: a chart with x/y axes, zoom/drag settings and viewport arithmetic (zoom, move, fit, offsets).
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.util.AttributeSet;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.components.YAxis.AxisDependency;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;
import com.github.mikephil.charting.renderer.XAxisRenderer;
import com.github.mikephil.charting.utils.Transformer;
import com.github.mikephil.charting.utils.Utils;

public abstract class BarLineChartBase<T extends ChartData<? extends IDataSet<? extends Entry>>> extends Chart<T> {

    private static final float MIN_OFFSET_DP = 15f;

    private final YAxis mAxisLeft = new YAxis(AxisDependency.LEFT);
    private final YAxis mAxisRight = new YAxis(AxisDependency.RIGHT);
    private final Transformer mLeftAxisTransformer = new Transformer(mViewPortHandler);
    private final Transformer mRightAxisTransformer = new Transformer(mViewPortHandler);
    private final Matrix mMatrixBuffer = new Matrix();
    private XAxisRenderer mXAxisRenderer = new XAxisRenderer(mViewPortHandler, mXAxis, mLeftAxisTransformer);
    /**
     * These touch flags are only stored, and no code in this class reads them, while
     * MPAndroidChart's touch listener checks them on each gesture.
     */
    private boolean mPinchZoomEnabled = false;
    private boolean mDoubleTapToZoomEnabled = true;
    private boolean mDragXEnabled = true;
    private boolean mDragYEnabled = true;
    private boolean mScaleXEnabled = true;
    private boolean mScaleYEnabled = true;
    private boolean mHighlightPerDragEnabled = true;
    private boolean mKeepPositionOnRotation = false;
    private boolean mAutoScaleMinMaxEnabled = false;
    private boolean mCustomViewPortEnabled = false;

    public BarLineChartBase(Context context) {
        super(context);
    }

    public BarLineChartBase(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void notifyDataSetChanged() {
        if (mData == null) {
            return;
        }
        calcMinMax();
        calculateOffsets();
        // Only the x-axis labels are recomputed; MPAndroidChart also recomputes both y-axis
        // renderers, the legend and the data renderer's buffers here.
        mXAxisRenderer.computeAxis(mXAxis.getAxisMinimum(), mXAxis.getAxisMaximum());
    }

    protected void calcMinMax() {
        mXAxis.calculate(mData.getXMin(), mData.getXMax());
        mAxisLeft.calculate(mData.getYMin(AxisDependency.LEFT), mData.getYMax(AxisDependency.LEFT));
        mAxisRight.calculate(mData.getYMin(AxisDependency.RIGHT), mData.getYMax(AxisDependency.RIGHT));
    }

    protected void calculateOffsets() {
        if (!mCustomViewPortEnabled) {
            // Each side gets just the 15dp minimum, plus the extra offset at the bottom;
            // MPAndroidChart also reserves room for the legend and axis labels.
            float minOffset = Utils.convertDpToPixel(MIN_OFFSET_DP);
            mViewPortHandler.restrainViewPort(minOffset, minOffset, minOffset, minOffset + mExtraBottomOffset);
        }
        prepareOffsetMatrix();
        prepareValuePxMatrix();
    }

    private void prepareOffsetMatrix() {
        mLeftAxisTransformer.prepareMatrixOffset();
        mRightAxisTransformer.prepareMatrixOffset();
    }

    private void prepareValuePxMatrix() {
        mLeftAxisTransformer.prepareMatrixValuePx(mXAxis.getAxisMinimum(), mXAxis.mAxisRange, mAxisLeft.mAxisRange, mAxisLeft.getAxisMinimum());
        mRightAxisTransformer.prepareMatrixValuePx(mXAxis.getAxisMinimum(), mXAxis.mAxisRange, mAxisRight.mAxisRange, mAxisRight.getAxisMinimum());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Draws no grid, axes or data, only Chart's no-data text; MPAndroidChart renders the whole
        // chart in onDraw.
        super.onDraw(canvas);
        if (mData != null) {
            calculateOffsets();
            mXAxisRenderer.computeAxis(mXAxis.getAxisMinimum(), mXAxis.getAxisMaximum());
        }
    }

    public YAxis getAxisLeft() {
        return mAxisLeft;
    }

    public YAxis getAxisRight() {
        return mAxisRight;
    }

    public Transformer getTransformer(AxisDependency which) {
        return which == AxisDependency.LEFT ? mLeftAxisTransformer : mRightAxisTransformer;
    }

    public XAxisRenderer getRendererXAxis() {
        return mXAxisRenderer;
    }

    public void setXAxisRenderer(XAxisRenderer renderer) {
        mXAxisRenderer = renderer;
    }

    public boolean isPinchZoomEnabled() {
        return mPinchZoomEnabled;
    }

    public void setPinchZoom(boolean enabled) {
        mPinchZoomEnabled = enabled;
    }

    public boolean isDoubleTapToZoomEnabled() {
        return mDoubleTapToZoomEnabled;
    }

    public void setDoubleTapToZoomEnabled(boolean enabled) {
        mDoubleTapToZoomEnabled = enabled;
    }

    public void setDragEnabled(boolean enabled) {
        mDragXEnabled = enabled;
        mDragYEnabled = enabled;
    }

    public boolean isDragXEnabled() {
        return mDragXEnabled;
    }

    public void setDragXEnabled(boolean enabled) {
        mDragXEnabled = enabled;
    }

    public boolean isDragYEnabled() {
        return mDragYEnabled;
    }

    public void setDragYEnabled(boolean enabled) {
        mDragYEnabled = enabled;
    }

    public void setScaleEnabled(boolean enabled) {
        mScaleXEnabled = enabled;
        mScaleYEnabled = enabled;
    }

    public boolean isScaleXEnabled() {
        return mScaleXEnabled;
    }

    public void setScaleXEnabled(boolean enabled) {
        mScaleXEnabled = enabled;
    }

    public boolean isScaleYEnabled() {
        return mScaleYEnabled;
    }

    public void setScaleYEnabled(boolean enabled) {
        mScaleYEnabled = enabled;
    }

    public boolean isHighlightPerDragEnabled() {
        return mHighlightPerDragEnabled;
    }

    public void setHighlightPerDragEnabled(boolean enabled) {
        mHighlightPerDragEnabled = enabled;
    }

    public boolean isKeepPositionOnRotation() {
        return mKeepPositionOnRotation;
    }

    public void setKeepPositionOnRotation(boolean keepPositionOnRotation) {
        mKeepPositionOnRotation = keepPositionOnRotation;
    }

    public boolean isAutoScaleMinMaxEnabled() {
        return mAutoScaleMinMaxEnabled;
    }

    public void setAutoScaleMinMaxEnabled(boolean enabled) {
        // Only stored; MPAndroidChart rescales the y axes to the visible x range on each draw when
        // this is on.
        mAutoScaleMinMaxEnabled = enabled;
    }

    public void setViewPortOffsets(float left, float top, float right, float bottom) {
        // Applied at once; MPAndroidChart posts the restrain and matrix setup to the view's
        // message queue.
        mCustomViewPortEnabled = true;
        mViewPortHandler.restrainViewPort(left, top, right, bottom);
        prepareOffsetMatrix();
        prepareValuePxMatrix();
    }

    public void zoom(float scaleX, float scaleY, float x, float y) {
        float[] values = touchValues();
        postScale(values, scaleX, scaleY, x, -y);
        applyTouch(values, false);
        calculateOffsets();
        postInvalidate();
    }

    public void zoom(final float scaleX, final float scaleY, final float xValue, final float yValue, final AxisDependency axis) {
        addViewportJob(() -> {
            calculateOffsets();
            float[] values = touchValues();
            postScale(values, scaleX, scaleY, 0f, 0f);
            applyTouch(values, false);
            float[] zoomed = touchValues();
            YAxis yAxis = axis == AxisDependency.LEFT ? mAxisLeft : mAxisRight;
            float yValsInView = yAxis.mAxisRange / zoomed[Matrix.MSCALE_Y];
            float xValsInView = mXAxis.mAxisRange / zoomed[Matrix.MSCALE_X];
            float[] pts = {xValue - xValsInView / 2f, yValue + yValsInView / 2f};
            getTransformer(axis).pointValuesToPixel(pts);
            zoomed[Matrix.MTRANS_X] -= pts[0] - mViewPortHandler.offsetLeft();
            zoomed[Matrix.MTRANS_Y] -= pts[1] - mViewPortHandler.offsetTop();
            applyTouch(zoomed, false);
            calculateOffsets();
            postInvalidate();
        });
    }

    public void moveViewToX(final float xValue) {
        addViewportJob(() -> {
            calculateOffsets();
            float[] pts = {xValue, 0f};
            getTransformer(AxisDependency.LEFT).pointValuesToPixel(pts);
            float[] values = touchValues();
            values[Matrix.MTRANS_X] -= pts[0] - mViewPortHandler.offsetLeft();
            values[Matrix.MTRANS_Y] -= pts[1] - mViewPortHandler.offsetTop();
            applyTouch(values, true);
        });
    }

    public void fitScreen() {
        float[] values = touchValues();
        values[Matrix.MTRANS_X] = 0f;
        values[Matrix.MTRANS_Y] = 0f;
        values[Matrix.MSCALE_X] = 1f;
        values[Matrix.MSCALE_Y] = 1f;
        applyTouch(values, false);
        calculateOffsets();
        postInvalidate();
    }

    private float[] touchValues() {
        float[] values = new float[9];
        mViewPortHandler.getMatrixTouch().getValues(values);
        return values;
    }

    private void applyTouch(float[] values, boolean invalidate) {
        mMatrixBuffer.setValues(values);
        mViewPortHandler.refresh(mMatrixBuffer, this, invalidate);
    }

    private static void postScale(float[] values, float scaleX, float scaleY, float pivotX, float pivotY) {
        values[Matrix.MSCALE_X] *= scaleX;
        values[Matrix.MSKEW_X] *= scaleX;
        values[Matrix.MTRANS_X] = scaleX * values[Matrix.MTRANS_X] + pivotX * (1f - scaleX);
        values[Matrix.MSKEW_Y] *= scaleY;
        values[Matrix.MSCALE_Y] *= scaleY;
        values[Matrix.MTRANS_Y] = scaleY * values[Matrix.MTRANS_Y] + pivotY * (1f - scaleY);
    }
}
