/*
 * Removes input focus from an EditText and asks the input method service to hide the keyboard for
 * that field's window.
 */
package com.elmemex.base.util;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public class KeyBoardUtlis {
    /**
     * Clears the field's focus and hides the soft keyboard.
     */
    public static void autoDismissKeyBoard(EditText edit) {
        edit.clearFocus();
        InputMethodManager imm = (InputMethodManager) edit.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // getSystemService can return null, in which case only the focus is cleared.
        if (imm != null) {
            imm.hideSoftInputFromWindow(edit.getWindowToken(), 0);
        }
    }
}
