/*
 * Draws the span's text in one typeface and colour. Measuring sets only the typeface, since colour
 * leaves widths unchanged; drawing reuses that step and then sets the colour.
 */
package Managers;

import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;

/**
 * Draws the spanned text in the given typeface and colour.
 */
public class CustomTypefaceSpan extends MetricAffectingSpan {

    private final Typeface mTypeface;
    private final int mColor;

    public CustomTypefaceSpan(Typeface typeface, int color) {
        mTypeface = typeface;
        mColor = color;
    }

    @Override
    public void updateDrawState(TextPaint paint) {
        updateMeasureState(paint);
        paint.setColor(mColor);
    }

    @Override
    public void updateMeasureState(TextPaint paint) {
        paint.setTypeface(mTypeface);
    }
}
