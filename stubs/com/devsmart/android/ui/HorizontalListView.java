/*
 * Stand-in for devsmart's HorizontalListView, which no registry here serves: an AdapterView that
 * lays the adapter's views out in one horizontal row, scrolls sideways with a drag, and reports a
 * tap on an item to its OnItemClickListener with that item's position.
 */
package com.devsmart.android.ui;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AdapterView;
import android.widget.ListAdapter;

public class HorizontalListView extends AdapterView<ListAdapter> {
    private ListAdapter adapter;
    private boolean datachanged;
    private int scrollx;
    private float downx;
    private float lastx;
    private boolean dragging;
    private final int touchslop;

    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            datachanged = true;
            requestLayout();
        }

        @Override
        public void onInvalidated() {
            onChanged();
        }
    };

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchslop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public ListAdapter getAdapter() {
        return adapter;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(observer);
        }
        this.adapter = adapter;
        adapter.registerDataSetObserver(observer);
        scrollx = 0;
        observer.onChanged();
    }

    @Override
    public View getSelectedView() {
        return null;
    }

    @Override
    public void setSelection(int position) {
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (adapter == null) {
            return;
        }
        int height = bottom - top;
        if (datachanged) {
            datachanged = false;
            removeAllViewsInLayout();
            // This stub creates and keeps a child for every adapter item at once, unlike
            // devsmart's HorizontalListView, which adds only the views that fit the visible width;
            // so getChildCount() here equals the adapter count.
            for (int i = 0; i < adapter.getCount(); i++) {
                View child = adapter.getView(i, null, this);
                LayoutParams params = child.getLayoutParams();
                addViewInLayout(child, -1, params != null ? params : generateDefaultLayoutParams(), true);
                child.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                        MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST));
            }
        }
        scrollx = Math.max(0, Math.min(scrollx, getRowWidth() - getWidth()));
        int x = -scrollx;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int childtop = (height - child.getMeasuredHeight()) / 2;
            child.layout(x, childtop, x + child.getMeasuredWidth(), childtop + child.getMeasuredHeight());
            x += child.getMeasuredWidth();
        }
    }

    private int getRowWidth() {
        int width = 0;
        for (int i = 0; i < getChildCount(); i++) {
            width += getChildAt(i).getMeasuredWidth();
        }
        return width;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downx = x;
                lastx = x;
                dragging = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (Math.abs(x - downx) > touchslop) {
                    dragging = true;
                }
                if (dragging) {
                    scrollx += Math.round(lastx - x);
                    lastx = x;
                    requestLayout();
                }
                return true;
            // Lifting the finger simply ends the drag here, with no fling, unlike devsmart's list,
            // which keeps scrolling through a Scroller after a fling.
            case MotionEvent.ACTION_UP:
                if (!dragging) {
                    for (int i = 0; i < getChildCount(); i++) {
                        View child = getChildAt(i);
                        if (x >= child.getLeft() && x < child.getRight()) {
                            performItemClick(child, i, adapter.getItemId(i));
                            break;
                        }
                    }
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }
}
