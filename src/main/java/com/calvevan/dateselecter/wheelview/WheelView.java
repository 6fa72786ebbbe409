/*
 * Renders a list of strings as a five-row column whose middle row holds the current index.
 * onMeasure, onDraw and onTouchEvent all share itemHeight. Touch input changes currentItem only
 * through setCurrentItem, which triggers a redraw. onDraw skips any row whose index falls outside
 * the list, so an empty list draws only the two lines.
 */
package com.calvevan.dateselecter.wheelview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 滚轮选择器. Shows a column of text values, VISIBLE_ITEMS rows high, with the current value in
 * the middle row in dark text between two lines and its neighbours above and below in grey.
 */
public class WheelView extends View {

    /**
     * Odd, so one row sits in the middle; the draw loop runs from -2 to 2 through integer
     * division.
     */
    private static final int VISIBLE_ITEMS = 5;
    private static final int COLOR_CURRENT = 0xFF333333;
    private static final int COLOR_OTHER = 0xFFAAAAAA;
    private static final int COLOR_LINE = 0xFFDDDDDD;

    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint();
    /**
     * 36dp converted to pixels once in the constructor (72 px at density 2); it sets both the row
     * spacing and the drag distance per step.
     */
    private final int itemHeight;

    private List<String> items = new ArrayList<>();
    private int currentItem;
    /**
     * Y of the last point that counted as whole rows of movement; any partial remainder stays in
     * it.
     */
    private float lastY;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16, getResources().getDisplayMetrics()));
        textPaint.setTextAlign(Paint.Align.CENTER);
        linePaint.setColor(COLOR_LINE);
        itemHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 36, getResources().getDisplayMetrics());
    }

    /**
     * Replaces the values; the current index goes back to 0.
     */
    public void setItems(List<String> items) {
        // Copying the list keeps later changes to the caller's list from showing here.
        this.items = new ArrayList<>(items);
        this.currentItem = 0;
        invalidate();
    }

    public void setCurrentItem(int index) {
        // The index is not clamped here; onDraw simply skips rows that fall outside the list.
        this.currentItem = index;
        invalidate();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    /**
     * Dragging moves the current value one row for every row height the finger travels, within
     * the list's ends.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastY = event.getY();
                // Stops a scrolling parent from taking over the drag.
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                // A finger moving up gives positive rows and advances the index. The cast
                // truncates toward zero; e.g. with 72 px rows, a 150 px move up gives 2 rows.
                int rows = (int) ((lastY - event.getY()) / itemHeight);
                if (rows != 0 && !items.isEmpty()) {
                    // Only whole rows are consumed: in that example lastY moves by 144, and the 6
                    // px left over count toward the next step.
                    lastY -= rows * itemHeight;
                    // Clamped to 0 through size - 1, so dragging past either end stops at that
                    // end.
                    setCurrentItem(Math.max(0, Math.min(items.size() - 1, currentItem + rows)));
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Five rows plus vertical padding; resolveSize lets an exact or at-most spec from the
        // parent limit it.
        int height = itemHeight * VISIBLE_ITEMS + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float centerX = getWidth() / 2f;
        float centerY = getHeight() / 2f;
        // Lines half a row above and below the centre frame the current row.
        canvas.drawLine(0, centerY - itemHeight / 2f, getWidth(), centerY - itemHeight / 2f, linePaint);
        canvas.drawLine(0, centerY + itemHeight / 2f, getWidth(), centerY + itemHeight / 2f, linePaint);
        // Text baseline that centres a line of text on a row's middle.
        float baselineOffset = -(textPaint.ascent() + textPaint.descent()) / 2;
        // Rows -2 to 2 are each drawn one itemHeight apart around the centre.
        for (int row = -VISIBLE_ITEMS / 2; row <= VISIBLE_ITEMS / 2; row++) {
            int index = currentItem + row;
            if (index < 0 || index >= items.size()) {
                continue;
            }
            textPaint.setColor(row == 0 ? COLOR_CURRENT : COLOR_OTHER);
            // The baseline offset puts the text's visual middle on the row's middle; e.g. ascent
            // -30 and descent 8 give an offset of 11 px.
            canvas.drawText(items.get(index), centerX, centerY + row * itemHeight + baselineOffset, textPaint);
        }
    }
}
