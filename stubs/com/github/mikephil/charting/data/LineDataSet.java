// Stand-in for MPAndroidChart's LineDataSet: line entries with the line, circle, dash and fill settings the app gives them.
package com.github.mikephil.charting.data;

import android.graphics.Color;

import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.ArrayList;
import java.util.List;

public class LineDataSet extends DataSet<Entry> implements ILineDataSet {

    /**
     * Only two modes here, whereas the library's Mode also has STEPPED and CUBIC_BEZIER.
     */
    public enum Mode {
        LINEAR,
        HORIZONTAL_BEZIER
    }

    private float mLineWidth = 2.5f;
    private boolean mDrawCircles = true;
    private boolean mDashedLineEnabled = false;
    private float mDashLineLength;
    private float mDashSpaceLength;
    private float mDashPhase;
    private Mode mMode = Mode.LINEAR;
    private boolean mDrawFilled = false;
    private int mFillColor = Color.rgb(140, 234, 255);
    private int mFillAlpha = 85;
    private boolean mDrawCircleHole = true;
    private float mCircleHoleRadius = 2f;
    private float mCircleRadius = 4f;
    private List<Integer> mCircleColors = new ArrayList<>();

    public LineDataSet(List<Entry> values, String label) {
        super(values, label);
        mCircleColors.add(Color.rgb(140, 234, 255));
    }

    public float getLineWidth() {
        return mLineWidth;
    }

    /**
     * Clamps to 0..10 as the library does, but keeps the width in dp, where the library converts
     * it to pixels.
     */
    public void setLineWidth(float width) {
        mLineWidth = Math.min(Math.max(width, 0f), 10f);
    }

    public boolean isDrawCirclesEnabled() {
        return mDrawCircles;
    }

    public void setDrawCircles(boolean enabled) {
        mDrawCircles = enabled;
    }

    public void enableDashedLine(float lineLength, float spaceLength, float phase) {
        mDashedLineEnabled = true;
        mDashLineLength = lineLength;
        mDashSpaceLength = spaceLength;
        mDashPhase = phase;
    }

    public boolean isDashedLineEnabled() {
        return mDashedLineEnabled;
    }

    public float[] getDashIntervals() {
        return new float[]{mDashLineLength, mDashSpaceLength};
    }

    public float getDashPhase() {
        return mDashPhase;
    }

    public Mode getMode() {
        return mMode;
    }

    public void setMode(Mode mode) {
        mMode = mode;
    }

    public boolean isDrawFilledEnabled() {
        return mDrawFilled;
    }

    public void setDrawFilled(boolean filled) {
        mDrawFilled = filled;
    }

    public int getFillColor() {
        return mFillColor;
    }

    public void setFillColor(int color) {
        mFillColor = color;
    }

    public int getFillAlpha() {
        return mFillAlpha;
    }

    public void setFillAlpha(int alpha) {
        mFillAlpha = alpha;
    }

    public boolean isDrawCircleHoleEnabled() {
        return mDrawCircleHole;
    }

    public void setDrawCircleHole(boolean enabled) {
        mDrawCircleHole = enabled;
    }

    public float getCircleHoleRadius() {
        return mCircleHoleRadius;
    }

    /**
     * Like setCircleRadius, this drops values that are too small, as the library does, but keeps
     * accepted ones in dp, which the library converts to pixels.
     */
    public void setCircleHoleRadius(float holeRadius) {
        if (holeRadius >= 0.5f) {
            mCircleHoleRadius = holeRadius;
        }
    }

    public float getCircleRadius() {
        return mCircleRadius;
    }

    public void setCircleRadius(float radius) {
        if (radius >= 1f) {
            mCircleRadius = radius;
        }
    }

    public List<Integer> getCircleColors() {
        return mCircleColors;
    }

    public void setCircleColors(List<Integer> colors) {
        mCircleColors = new ArrayList<>(colors);
    }
}
