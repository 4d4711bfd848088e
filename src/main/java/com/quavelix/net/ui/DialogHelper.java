package com.quavelix.net.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.TextView;

import com.quavelix.net.MainActivity;

public class DialogHelper {
    public static final void showOptionsDialog(final MainActivity activity, int filter, TextView setter, final TextView textViewShowResult, final int value) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle("Select the Month");
        int selectedIndex = -1;
        // The entry matching the setter's current text is pre-checked, ignoring case. If there are
        // duplicates, the last match wins; -1 checks nothing.
        final String array[] = activity.getStringsArr(filter);

        for (int i = 0; i < array.length; i++) {
            if (setter.getText().toString().equalsIgnoreCase(array[i]))
                selectedIndex = i;
        }
        //picking an item updates the text view and the computed cost
        final TextView finalTextView = setter;
        builder.setSingleChoiceItems(array, selectedIndex, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                // Every option must parse as an integer, or this throws. For example, value 5 and
                // option "3" show "$15". Large products overflow int.
                int finalCost = value * Integer.parseInt(array[item]);
                finalTextView.setText(array[item]);
                textViewShowResult.setText("$" + String.valueOf(finalCost));
                dialog.dismiss();
            }
        });

        AlertDialog levelDialog = builder.create();

        // Show the AlertDialog

        levelDialog.show();
    }

    /**
     * Same selection dialog without any cost. Picking an option only copies it into setter.
     */
    public static final void showOptionsDialogCard(final MainActivity activity, int filter, TextView setter) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle("Payment Method");
        int selectedIndex = -1;
        final String array[] = activity.getStringsArr(filter);

        for (int i = 0; i < array.length; i++) {
            if (setter.getText().toString().equalsIgnoreCase(array[i]))
                selectedIndex = i;
        }
        final TextView finalTextView = setter;
        builder.setSingleChoiceItems(array, selectedIndex, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                finalTextView.setText(array[item]);
                dialog.dismiss();
            }
        });

        AlertDialog levelDialog = builder.create();

        // Show the AlertDialog
        levelDialog.show();
    }
}
