// Stand-in for MPAndroidChart's LimitLine: a labelled line at a value on an axis, with its colour and dash.
package com.github.mikephil.charting.components;

import android.graphics.Color;

public class LimitLine {

    private final float mLimit;
    private final String mLabel;
    private int mLineColor = Color.rgb(237, 91, 91);
    private boolean mDashedLineEnabled = false;
    private float mDashLineLength;
    private float mDashSpaceLength;
    private float mDashPhase;

    public LimitLine(float limit, String label) {
        mLimit = limit;
        mLabel = label;
    }

    public float getLimit() {
        return mLimit;
    }

    public String getLabel() {
        return mLabel;
    }

    public int getLineColor() {
        return mLineColor;
    }

    public void setLineColor(int color) {
        mLineColor = color;
    }

    /**
     * Keeps the raw lengths and phase, where MPAndroidChart builds a DashPathEffect from them
     * here.
     */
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
}
