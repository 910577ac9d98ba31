/*
 * Shows a cancellable message dialog with a title, a message and a "skip" checkbox, built from the
 * fragment's arguments. Create it with newInstance so that the arguments bundle exists.
 * onCreateDialog reads the title and message from that bundle, and the OK button hands the
 * checkbox state to the registered DialogHandler. The handler lives in a plain field rather than
 * in the arguments, so a fragment rebuilt through the empty constructor starts with no handler,
 * and OK then only closes the dialog.
 */
package com.dalrador.passportphoto.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;

import com.dalrador.passportphoto.R;

public class DialogMessage extends DialogFragment {

    public static final String TITLE = "TITLE";
    public static final String MESSAGE = "MESSAGE";

    private DialogHandler dialogHandler;

    public DialogMessage() {
        // Required empty public constructor
    }

    public static DialogMessage newInstance(String title, String message) {
        DialogMessage fragment = new DialogMessage();
        Bundle args = new Bundle(2);
        args.putString(TITLE, title);
        args.putString(MESSAGE, message);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        String title = "";
        // getArguments() is dereferenced with no null check, so the fragment must come from
        // newInstance; a key that is absent leaves the default in place.
        if (getArguments().containsKey(TITLE)) {
            title = getArguments().getString(TITLE);
        }

        String message = "";
        if (getArguments().containsKey(MESSAGE)) {
            message = getArguments().getString(MESSAGE);
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(title);
        builder.setMessage(message);

        View checkboxLayout = View.inflate(getActivity(), R.layout.checkbox, null);
        final CheckBox dontAskAgain = checkboxLayout.findViewById(R.id.skip);

        builder.setView(checkboxLayout);
        // Only a positive button is added, so the user closes the dialog either with OK or by
        // cancelling, which skips the handler.
        builder.setCancelable(true).setPositiveButton(getActivity().getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (dialogHandler != null) {
                    dialogHandler.onPositive(dontAskAgain.isChecked());
                }
            }
        });

        AlertDialog dialog = builder.create();

        // The positive button exists only once the dialog is shown, which is why it is recoloured
        // here.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {

                ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(getContext(), R.color.primary));
            }
        });
        return dialog;
    }

    public void setDialogHandler(DialogHandler dialogHandler) {
        this.dialogHandler = dialogHandler;
    }

}
