/*
 * Applies the Open Sans Regular asset as the typeface on construction; the layout editor's preview
 * (edit mode) skips this and keeps the default font.
 */
package com.evlemex.festyvent.tools;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * EditText in Open Sans Regular, like Text.
 */
public class MyEditText extends EditText {

    public MyEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (!isInEditMode()) {
            setTypeface(Typeface.createFromAsset(context.getAssets(), "open-sans/OpenSans-Regular.ttf"));
        }
    }
}
