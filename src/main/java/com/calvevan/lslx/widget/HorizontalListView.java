/*
 * Rebuilds all child views from the adapter whenever it is set or reports a change, measures them
 * at their own widths and places them side by side. Scrolling moves the view's own scroll offset,
 * always clamped between 0 and contentWidth minus the view width. Drags set that offset directly,
 * while flings run through the Scroller and are stepped in computeScroll. Taps are matched against
 * child bounds in content coordinates, and a child's index stands for its adapter position.
 */
package com.calvevan.lslx.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

/**
 * 横向列表. Makes one view per adapter item, lays them out left to right and scrolls them with
 * drags and flings. A tap on an item goes to the OnItemClickListener. Views are not recycled, so
 * it suits the short lists it shows (categories, pictures, theme activities).
 */
public class HorizontalListView extends AdapterView<ListAdapter> {

    private ListAdapter adapter;
    private final Scroller scroller;
    private final GestureDetector gestureDetector;
    /**
     * Width of all items plus the padding.
     */
    private int contentWidth;

    private final DataSetObserver dataObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            rebuildChildren();
        }

        @Override
        public void onInvalidated() {
            rebuildChildren();
        }
    };

    public HorizontalListView(Context context) {
        this(context, null);
    }

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new Scroller(context);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // A new touch stops any running fling; returning true makes this view receive the
                // rest of the gesture.
                scroller.forceFinished(true);
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // A mostly horizontal drag belongs to this list, not to a vertical parent list.
                if (Math.abs(distanceX) > Math.abs(distanceY)) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                // distanceX is positive when the finger moves left, which increases the scroll
                // offset and reveals items further right.
                scrollTo(clampScroll(getScrollX() + (int) distanceX), 0);
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // Velocity is negated for the same reason, and the fling is bounded to
                // 0..getMaxScroll; invalidate starts the computeScroll steps.
                scroller.fling(getScrollX(), 0, (int) -velocityX, 0, 0, getMaxScroll(), 0, 0);
                invalidate();
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // Children are laid out in content coordinates, so the scroll offset is added to
                // the tap's x before hit-testing.
                int x = (int) e.getX() + getScrollX();
                int y = (int) e.getY();
                for (int i = 0; i < getChildCount(); i++) {
                    View child = getChildAt(i);
                    if (x >= child.getLeft() && x < child.getRight()
                            && y >= child.getTop() && y < child.getBottom()) {
                        // Child i was built from adapter position i, so i serves as the position
                        // and that item's adapter id is passed along.
                        performItemClick(child, i, adapter.getItemId(i));
                        return true;
                    }
                }
                return false;
            }
        });
    }

    @Override
    public ListAdapter getAdapter() {
        return adapter;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (this.adapter != null) {
            // The old adapter stops notifying this list before the new one is observed.
            this.adapter.unregisterDataSetObserver(dataObserver);
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(dataObserver);
        }
        scrollTo(0, 0);
        rebuildChildren();
    }

    /**
     * No item is ever selected in this list.
     */
    @Override
    public View getSelectedView() {
        return null;
    }

    /**
     * Scrolls the item at this position to the left edge, as far as the content allows.
     */
    @Override
    public void setSelection(int position) {
        View child = getChildAt(position);
        if (child != null) {
            // The child's left already includes the left padding, so subtracting it puts the item
            // at the padding edge; e.g. with padding 10, an item at 210 scrolls to 200.
            scrollTo(clampScroll(child.getLeft() - getPaddingLeft()), 0);
        }
    }

    private void rebuildChildren() {
        // Old views are dropped and a new view is requested for every item, with no convertView to
        // reuse.
        removeAllViewsInLayout();
        if (adapter != null) {
            for (int i = 0; i < adapter.getCount(); i++) {
                View child = adapter.getView(i, null, this);
                ViewGroup.LayoutParams params = child.getLayoutParams();
                if (params == null) {
                    // Views without layout params default to their own width and the list's full
                    // height.
                    params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.MATCH_PARENT);
                }
                // Adding in layout avoids a layout request per child; a single request follows the
                // loop.
                addViewInLayout(child, -1, params, true);
            }
        }
        requestLayout();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int verticalPadding = getPaddingTop() + getPaddingBottom();
        int maxChildHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            ViewGroup.LayoutParams params = child.getLayoutParams();
            // Items keep their own width; their height follows the list's height.
            int childWidthSpec = params.width >= 0
                    ? MeasureSpec.makeMeasureSpec(params.width, MeasureSpec.EXACTLY)
                    : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            // getChildMeasureSpec turns the list's height spec minus padding into the child's
            // spec, so MATCH_PARENT children fill the available height.
            int childHeightSpec = getChildMeasureSpec(heightMeasureSpec, verticalPadding, params.height);
            child.measure(childWidthSpec, childHeightSpec);
            maxChildHeight = Math.max(maxChildHeight, child.getMeasuredHeight());
        }
        // The list takes the full width it is offered; its height is the tallest child plus
        // padding, limited by the spec.
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = resolveSize(maxChildHeight + verticalPadding, heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int x = getPaddingLeft();
        int childTop = getPaddingTop();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.layout(x, childTop, x + child.getMeasuredWidth(), childTop + child.getMeasuredHeight());
            x += child.getMeasuredWidth();
        }
        // E.g. padding 10 on each side and three items 100 wide give x = 310 and contentWidth =
        // 320; with a view 200 wide the scroll can reach 120.
        contentWidth = x + getPaddingRight();
        // The content may have shrunk since the last scroll.
        scrollTo(clampScroll(getScrollX()), 0);
    }

    private int getMaxScroll() {
        // Content narrower than the view gives 0, so the list cannot scroll at all.
        return Math.max(0, contentWidth - getWidth());
    }

    private int clampScroll(int x) {
        return Math.max(0, Math.min(x, getMaxScroll()));
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            scrollTo(clampScroll(scroller.getCurrX()), 0);
            postInvalidate();
        }
    }

    /**
     * The gesture detector sees every touch, also those over clickable items.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean handled = super.dispatchTouchEvent(ev);
        // The detector's result is OR-ed in, so a touch counts as handled even when no child
        // consumed it, which keeps the gesture stream coming to this view.
        handled |= gestureDetector.onTouchEvent(ev);
        return handled;
    }
}
