/*
 * A TextView that loads Open Sans from the app assets: the regular face at construction, and bold,
 * italic or light on request. Each request reads the font file again.
 */
package com.evlemex.festyvent.tools;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class Text  extends TextView {

    /**
     * Set only by the one-argument constructor; the style methods use getContext() instead.
     */
    Context context;

    public Text(Context context) {
        super(context);
        this.context = context;
        init(context);
    }

    public void makeBold() {
        Typeface tf = Typeface.createFromAsset(getContext().getAssets(), "open-sans/OpenSans-Bold.ttf");
        setTypeface(tf);
    }

    public void makeItalic() {
        Typeface tf = Typeface.createFromAsset(getContext().getAssets(), "open-sans/OpenSans-Italic.ttf");
        setTypeface(tf);
    }
    public void makeLight() {
        Typeface tf = Typeface.createFromAsset(getContext().getAssets(), "open-sans/OpenSans-Light.ttf");
        setTypeface(tf);
    }

    public Text(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public Text(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        // Skipped in the layout editor preview, where isInEditMode is true, so the view renders
        // there with the default font.
        if (!isInEditMode()){
            Typeface tf = Typeface.createFromAsset(context.getAssets(), "open-sans/OpenSans-Regular.ttf");
            setTypeface(tf);
        }
    }

}
