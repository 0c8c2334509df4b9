// Stand-in for HListView's AbsHListView (it.sephiroth.android.library.widget, not served): a row of
// item views, each as wide as it asks, that a horizontal drag scrolls; with its LayoutParams.
package it.sephiroth.android.library.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

public abstract class AbsHListView extends AdapterView<ListAdapter> {

    public static class LayoutParams extends LinearLayout.LayoutParams {
        public LayoutParams(int width, int height) {
            super(width, height);
        }
    }

    private float lastX;
    private boolean dragging;

    public AbsHListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    /**
     * All items are measured at their own width and kept as children at once, whereas the
     * library's list builds only the views that are on screen.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), heightMeasureSpec);
        setMeasuredDimension(resolveSize(getMeasuredWidth(), widthMeasureSpec), getMeasuredHeight());
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            lastX = event.getX();
            dragging = false;
        } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE
                && Math.abs(event.getX() - lastX) > ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
            dragging = true;
        }
        return dragging;
    }

    /**
     * Only dragging scrolls: lifting the finger stops the row at once, with none of the fling that
     * the library's list has.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_MOVE && getChildCount() > 0) {
            int range = Math.max(0, getChildAt(getChildCount() - 1).getRight() + getPaddingRight() - getWidth());
            scrollTo(Math.max(0, Math.min(range, getScrollX() + (int) (lastX - event.getX()))), 0);
        }
        lastX = event.getX();
        return true;
    }
}
