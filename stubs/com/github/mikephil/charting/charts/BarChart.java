// Stand-in for MPAndroidChart's BarChart: a View that keeps its bar data and bar settings and draws nothing beyond its no-data text.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.BarData;

public class BarChart extends BarLineChartBase<BarData> {

    private boolean mDrawValueAboveBar = true;
    private boolean mFitBars = false;

    public BarChart(Context context) {
        super(context);
    }

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void calcMinMax() {
        super.calcMinMax();
        if (mFitBars) {
            float halfBar = mData.getBarWidth() / 2f;
            mXAxis.calculate(mData.getXMin() - halfBar, mData.getXMax() + halfBar);
        }
    }

    public boolean isDrawValueAboveBarEnabled() {
        return mDrawValueAboveBar;
    }

    public void setDrawValueAboveBar(boolean enabled) {
        mDrawValueAboveBar = enabled;
    }

    public boolean isFitBarsEnabled() {
        return mFitBars;
    }

    public void setFitBars(boolean enabled) {
        mFitBars = enabled;
    }
}
