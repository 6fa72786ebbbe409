package com.calvevan.lslx.widget;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Reports the soft keyboard coming and going. After every layout of the activity's window it
 * compares the window height with the part left visible; when more than a quarter is covered the
 * keyboard counts as shown (less is a navigation bar).
 */
public class SoftKeyboardHelper {

    public interface OnSoftKeyboardChangeListener {
        void onKeyboardShown(int height);

        /**
         * @param height 刚收起的键盘高度
         */
        void onKeyboardHidden(int height);
    }

    public static void attach(Activity activity, final OnSoftKeyboardChangeListener listener) {
        final View root = activity.getWindow().getDecorView();
        root.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            private boolean shown;
            private int keyboardHeight;

            @Override
            public void onGlobalLayout() {
                Rect visible = new Rect();
                root.getWindowVisibleDisplayFrame(visible);
                int rootHeight = root.getRootView().getHeight();
                int heightDiff = rootHeight - visible.bottom;
                if (heightDiff > rootHeight / 4) {
                    if (!shown) {
                        shown = true;
                        keyboardHeight = heightDiff;
                        listener.onKeyboardShown(heightDiff);
                    }
                } else if (shown) {
                    shown = false;
                    listener.onKeyboardHidden(keyboardHeight);
                }
            }
        });
    }
}
