// Stand-in for HListView (it.sephiroth.android.library.widget, not served): shows every item view of
// its adapter in a horizontal row (its direct children), rebuilt when the adapter's data change, and
// reports a click on an item that does not handle clicks itself.
package it.sephiroth.android.library.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.List;

public class HListView extends AbsHListView {

    private ListAdapter adapter;
    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            fill();
        }

        @Override
        public void onInvalidated() {
            fill();
        }
    };

    public HListView(Context context) {
        this(context, null);
    }

    public HListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdapter(ListAdapter adapter) {
        if (this.adapter != null)
            this.adapter.unregisterDataSetObserver(observer);
        this.adapter = adapter;
        if (adapter != null)
            adapter.registerDataSetObserver(observer);
        fill();
    }

    /** The views shown before are handed back to the adapter as convert views, by position. */
    private void fill() {
        List<View> old = new ArrayList<>();
        for (int i = 0; i < getChildCount(); i++)
            old.add(getChildAt(i));
        removeAllViews();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            final int position = i;
            View view = adapter.getView(i, i < old.size() ? old.get(i) : null, this);
            if (!view.hasOnClickListeners()) {
                view.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (onItemClickListener != null)
                            onItemClickListener.onItemClick(HListView.this, v, position, adapter.getItemId(position));
                    }
                });
            }
            addView(view);
        }
    }
}
