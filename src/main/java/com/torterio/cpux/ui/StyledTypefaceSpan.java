package com.torterio.cpux.ui;

import android.annotation.SuppressLint;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.TypefaceSpan;

/**
 * Applies a typeface to a string while retaining other styling attributes,
 * synthesizing styling if necessary. Useful when applying custom fonts.
 */
@SuppressLint("ParcelCreator")
public class StyledTypefaceSpan extends TypefaceSpan {

    private final Typeface typeface;

    public StyledTypefaceSpan(String family, Typeface typeface) {
        super(family);
        this.typeface = typeface;
    }

    /**
     * Applies a new typeface, synthesizing styling (bold/italic) if necessary.
     */
    private static void applyTypeface(Paint paint, Typeface typeface) {
        Typeface oldTypeface = paint.getTypeface();
        int oldStyle = oldTypeface == null ? 0 : oldTypeface.getStyle();
        // Styles the old typeface had but the new one lacks. Example: old BOLD_ITALIC (3) and new
        // NORMAL (0) give 3, so both bold and italic are synthesized. A null old typeface counts
        // as style 0, so nothing is synthesized.
        int needToSet = oldStyle & ~typeface.getStyle();
        if ((needToSet & Typeface.BOLD) != 0) {
            paint.setFakeBoldText(true);
        }
        if ((needToSet & Typeface.ITALIC) != 0) {
            // A negative skew slants glyphs forward like italic. Neither this nor fake bold is
            // ever reset here.
            paint.setTextSkewX(-0.25f);
        }
        paint.setTypeface(typeface);
    }

    @Override
    public void updateDrawState(TextPaint drawState) {
        applyTypeface(drawState, typeface);
    }

    @Override
    public void updateMeasureState(TextPaint paint) {
        applyTypeface(paint, typeface);
    }
}
