/*
 * Shows or hides the soft keyboard for an EditText through the InputMethodManager system service.
 */
package com.tordatro.calvevan.libs.util;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public class KeyboardUtils {
    public static void showKeyboard(EditText edt, Context ctx) {
        InputMethodManager inputMethodManager = (InputMethodManager) ctx.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Sends two requests: a forced show for this field, then a toggle with the same
        // forced-show flag.
        inputMethodManager.showSoftInput(edt, InputMethodManager.SHOW_FORCED);
        inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
    }

    public static void hideKeyboard(EditText edt, Context ctx) {
        InputMethodManager inputMethodManager = (InputMethodManager) ctx.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Uses the field's window token, so the field must already be attached to a window.
        inputMethodManager.hideSoftInputFromWindow(edt.getWindowToken(), 0);
    }

}
