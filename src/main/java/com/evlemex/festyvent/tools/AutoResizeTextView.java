/*
 * Fits the text to the view after each layout by shrinking it one pixel at a time until a wrapped
 * StaticLayout of it fits the content area, and asks for a new layout whenever the text changes so
 * the fit is redone.
 */
package com.evlemex.festyvent.tools;

import android.content.Context;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * TextView that shrinks its text (from the size set in XML, down to 8 px at least) until it fits
 * the view.
 */
public class AutoResizeTextView extends TextView {

    private final float maxTextSize;

    public AutoResizeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The XML size, in px, is captured once as the ceiling every fit starts from, so shrunk
        // text can grow back when shorter text is set.
        maxTextSize = getTextSize();
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        requestLayout();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // The content box leaves out compound padding, drawables included; a zero or negative box,
        // as before the first real layout, skips fitting.
        int width = right - left - getCompoundPaddingLeft() - getCompoundPaddingRight();
        int height = bottom - top - getCompoundPaddingTop() - getCompoundPaddingBottom();
        if (width <= 0 || height <= 0) {
            return;
        }
        TextPaint paint = new TextPaint(getPaint());
        float size = maxTextSize;
        // Tries sizes from the maximum downwards in 1 px steps; for example, from 20 px, if 14 px
        // is the first size whose wrapped height fits, the loop stops there; if nothing fits, it
        // ends at the first size not above 8 without testing it.
        while (size > 8) {
            paint.setTextSize(size);
            if (new StaticLayout(getText(), paint, width, Layout.Alignment.ALIGN_NORMAL, 1f, 0f, true).getHeight() <= height) {
                break;
            }
            size--;
        }
        // Setting the size only when it differs avoids a setTextSize call, which requests another
        // layout, on every pass.
        if (size != getTextSize()) {
            setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        }
    }
}
