package com.quavelix.net.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.TextView;

import com.quavelix.net.MainActivity;

public class DialogHelper {
    public static final void showOptionsDialog(final MainActivity activity, int arrayId, final TextView textView, final TextView textViewShowResult, final int value) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle("Select the Month");
        int selectedIndex = -1;
        // The entry matching the textView's current text is pre-checked, ignoring case. If there are
        // duplicates, the last match wins; -1 checks nothing.
        final String array[] = activity.getStringsArr(arrayId);

        for (int i = 0; i < array.length; i++) {
            if (textView.getText().toString().equalsIgnoreCase(array[i]))
                selectedIndex = i;
        }
        //picking an item updates the text view and the computed cost
        builder.setSingleChoiceItems(array, selectedIndex, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                // Every option must parse as an integer, or this throws. For example, value 5 and
                // option "3" show "$15". Large products overflow int.
                int finalCost = value * Integer.parseInt(array[item]);
                textView.setText(array[item]);
                textViewShowResult.setText("$" + finalCost);
                dialog.dismiss();
            }
        });

        AlertDialog dialog = builder.create();

        // Show the AlertDialog

        dialog.show();
    }

    /**
     * Same selection dialog without any cost. Picking an option only copies it into textView.
     */
    public static final void showOptionsDialogCard(final MainActivity activity, int arrayId, final TextView textView) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle("Payment Method");
        int selectedIndex = -1;
        final String array[] = activity.getStringsArr(arrayId);

        for (int i = 0; i < array.length; i++) {
            if (textView.getText().toString().equalsIgnoreCase(array[i]))
                selectedIndex = i;
        }
        builder.setSingleChoiceItems(array, selectedIndex, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                textView.setText(array[item]);
                dialog.dismiss();
            }
        });

        AlertDialog dialog = builder.create();

        // Show the AlertDialog
        dialog.show();
    }
}
