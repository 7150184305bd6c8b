// Stand-in for MPAndroidChart's ChartTouchListener: only the gesture type the gesture callbacks name.
package com.github.mikephil.charting.listener;

public abstract class ChartTouchListener {

    public enum ChartGesture {
    }
}
