// Stand-in for MPAndroidChart's XAxis: the x axis with its position, clipping and label rotation settings.
package com.github.mikephil.charting.components;

public class XAxis extends AxisBase {

    /**
     * Only two of MPAndroidChart's five positions exist here.
     */
    public enum XAxisPosition {
        TOP,
        BOTTOM
    }

    private XAxisPosition mPosition = XAxisPosition.TOP;
    private boolean mAvoidFirstLastClipping = false;
    private float mLabelRotationAngle = 0f;

    public XAxisPosition getPosition() {
        return mPosition;
    }

    public void setPosition(XAxisPosition position) {
        mPosition = position;
    }

    public boolean isAvoidFirstLastClippingEnabled() {
        return mAvoidFirstLastClipping;
    }

    public void setAvoidFirstLastClipping(boolean enabled) {
        mAvoidFirstLastClipping = enabled;
    }

    public float getLabelRotationAngle() {
        return mLabelRotationAngle;
    }
}
