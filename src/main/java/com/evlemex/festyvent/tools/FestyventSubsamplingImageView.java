/*
 * A SubsamplingScaleImageView that posts a DrawingFestyventSubsamplingView event on the default
 * EventBus after every draw, so subscribers can react each time the image is redrawn.
 */
package com.evlemex.festyvent.tools;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

import com.evlemex.festyvent.tools.bus.DrawingFestyventSubsamplingView;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;

import de.greenrobot.event.EventBus;

public class FestyventSubsamplingImageView extends SubsamplingScaleImageView{

	public FestyventSubsamplingImageView(Context context, AttributeSet attr) {
        super(context,attr);
    }
	
	public FestyventSubsamplingImageView(Context context) {
        super(context);
    }
	
	@Override
    protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
        
        // The event is posted after super.onDraw, so the frame is already drawn. It fires on every
        // redraw, which can happen many times during a gesture.
        EventBus.getDefault().post(new DrawingFestyventSubsamplingView());
	}

}
