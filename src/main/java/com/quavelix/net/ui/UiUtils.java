package com.quavelix.net.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.widget.EditText;

import com.quavelix.net.utils.QuavelixUtils;

/**
 * Small dialog and form helpers of the screens.
 */
public class UiUtils {

    // A message with an OK button.
    public static void showDialogBox(Context context, String message) {
        new AlertDialog.Builder(context)
                .setMessage(message)
                .setCancelable(true)
                .setPositiveButton("OK", null)
                .show();
    }

    // Empty or blank.
    public static boolean isEditTextEmpty(EditText editText) {
        return editText.getText().toString().trim().isEmpty();
    }

    public static void showKeyboard(Activity activity) {
        QuavelixUtils.openForcedKeyboard(activity);
    }
}
