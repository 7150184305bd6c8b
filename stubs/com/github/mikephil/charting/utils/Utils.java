// Stand-in for MPAndroidChart's Utils: text measuring, axis label drawing and dp conversion.
package com.github.mikephil.charting.utils;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

public final class Utils {

    private Utils() {
    }

    /**
     * Reads the density from the system resources, so it works without setup, whereas the library
     * needs Utils.init first and otherwise returns dp unchanged.
     */
    public static float convertDpToPixel(float dp) {
        return dp * Resources.getSystem().getDisplayMetrics().density;
    }

    public static int calcTextWidth(Paint paint, String text) {
        return (int) paint.measureText(text);
    }

    public static void drawXAxisValue(Canvas c, String text, float x, float y, Paint paint, MPPointF anchor, float angleDegrees) {
        Paint.FontMetrics metrics = paint.getFontMetrics();
        float lineHeight = metrics.descent - metrics.ascent + metrics.leading;
        Rect bounds = new Rect();
        paint.getTextBounds(text, 0, text.length(), bounds);
        float drawOffsetX = -bounds.left;
        float drawOffsetY = -metrics.ascent;
        Paint.Align originalTextAlign = paint.getTextAlign();
        paint.setTextAlign(Paint.Align.LEFT);
        if (angleDegrees != 0f) {
            drawOffsetX -= bounds.width() * 0.5f;
            drawOffsetY -= lineHeight * 0.5f;
            float translateX = x;
            float translateY = y;
            if (anchor.x != 0.5f || anchor.y != 0.5f) {
                double radians = Math.toRadians(angleDegrees);
                float rotatedWidth = (float) (Math.abs(bounds.width() * Math.cos(radians)) + Math.abs(lineHeight * Math.sin(radians)));
                float rotatedHeight = (float) (Math.abs(bounds.width() * Math.sin(radians)) + Math.abs(lineHeight * Math.cos(radians)));
                translateX -= rotatedWidth * (anchor.x - 0.5f);
                translateY -= rotatedHeight * (anchor.y - 0.5f);
            }
            c.save();
            c.translate(translateX, translateY);
            c.rotate(angleDegrees);
            c.drawText(text, drawOffsetX, drawOffsetY, paint);
            c.restore();
        } else {
            if (anchor.x != 0f || anchor.y != 0f) {
                drawOffsetX -= bounds.width() * anchor.x;
                drawOffsetY -= lineHeight * anchor.y;
            }
            c.drawText(text, drawOffsetX + x, drawOffsetY + y, paint);
        }
        paint.setTextAlign(originalTextAlign);
    }
}
