package com.calvevan.lslx.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.LinearLayout;

/**
 * A radio group whose items may be any layout. Every direct child that has an id is an item, and
 * its id is the checked id. The group listens to the items' clicks itself: a click on another item
 * checks it, a click on the checked item is reported as a recheck. The checked item is selected
 * (setSelected, which reaches its children too) and, when it is Checkable, checked; the others
 * are not.
 */
public class RadioLinearLayout extends LinearLayout {

    private int checkedId = View.NO_ID;
    private OnCheckedChangeListener onCheckedChangeListener;
    private OnRecheckListener onRecheckListener;

    private final OnClickListener itemClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == checkedId) {
                if (onRecheckListener != null) {
                    onRecheckListener.onRecheck(checkedId);
                }
            } else {
                checkId(v.getId(), true);
            }
        }
    };

    public RadioLinearLayout(Context context) {
        super(context);
    }

    public RadioLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Every addView variant ends here, so children from XML and from code are both hooked.
     */
    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        super.addView(child, index, params);
        if (child.getId() != View.NO_ID) {
            child.setOnClickListener(itemClickListener);
        }
    }

    /**
     * Checks the item with this id and unchecks the rest.
     *
     * @param notify true 时回调 OnCheckedChangeListener
     */
    public void checkId(int id, boolean notify) {
        checkedId = id;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getId() == View.NO_ID) {
                continue;
            }
            boolean checked = child.getId() == id;
            child.setSelected(checked);
            if (child instanceof Checkable) {
                ((Checkable) child).setChecked(checked);
            }
        }
        if (notify && onCheckedChangeListener != null) {
            onCheckedChangeListener.onCheckedChanged(this, id);
        }
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        this.onCheckedChangeListener = listener;
    }

    public void setOnRecheckListener(OnRecheckListener listener) {
        this.onRecheckListener = listener;
    }

    public interface OnCheckedChangeListener {
        void onCheckedChanged(RadioLinearLayout group, int checkedId);
    }

    /**
     * 点击已选中的子项
     */
    public interface OnRecheckListener {
        void onRecheck(int checkedId);
    }
}
