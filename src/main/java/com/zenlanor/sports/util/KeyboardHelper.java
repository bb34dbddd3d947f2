package com.zenlanor.sports.util;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * Hides the soft keyboard shown for any view of the given window.
 */
public final class KeyboardHelper {

    public static void hideKeyboard(View root, Context context) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Only root's window token is used, so any view attached to that window will do.
        imm.hideSoftInputFromWindow(root.getWindowToken(), 0);
    }
}
