/*
 * Builds and shows a single-line text prompt as an AlertDialog, with subclasses deciding what each
 * button does. showDialog creates an EditText prefilled with the default value and wires both
 * buttons to the abstract methods. It recolours the buttons once the dialog appears, and each call
 * builds a fresh dialog.
 */
package com.dalrador.passportphoto.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.InputType;
import android.widget.EditText;

import androidx.core.content.ContextCompat;

import com.dalrador.passportphoto.R;

public abstract class DialogInput {

    public abstract void positiveButton(String input);

    public abstract void negativeButton();

    public void showDialog(final Context context,
                           String positiveString,
                           String negativeString,
                           String title,
                           String defaultValue) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);

        final EditText input = new EditText(context);

        input.setInputType(InputType.TYPE_CLASS_TEXT);
        // A null or empty default simply leaves the field blank for the user to fill in.
        input.setText(defaultValue);
        builder.setView(input);

        builder.setPositiveButton(positiveString, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The text is read when the button is clicked, so whatever the user typed replaces
                // the default value.
                positiveButton(input.getText().toString());
            }
        });

        builder.setNegativeButton(negativeString, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                negativeButton();
            }
        });

        AlertDialog dialog = builder.create();
        // getButton has no buttons to return until the dialog is shown, so the colouring is done
        // in the show listener rather than before show().
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(ContextCompat.getColor(context, R.color.primary));
                ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(context,R.color.primary));
            }
        });
        dialog.show();
    }
}
