/*
 * Shows a brush-settings dialog with two seek bars inside a platform DialogFragment, and tells the
 * registered DialogHandler when the save button is pressed. The handler is then expected to read
 * the values back through getSize and getHardness. Those getters read seek bars that are only
 * found in onCreateDialog, so they work only after the dialog has been created.
 */
package com.dalrador.passportphoto.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.SeekBar;

import com.dalrador.passportphoto.R;

public class DialogEditBrush extends DialogFragment {
    private DialogHandler mDialogHandler;

    private SeekBar mSkbSize;
    private SeekBar mSkbHardness;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        // Get the layout inflater
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View view = inflater.inflate(R.layout.dialog_edit_brush, null);

        mSkbSize = view.findViewById(R.id.skb_size);
        mSkbHardness = view.findViewById(R.id.skb_hardness);

        builder.setView(view).setPositiveButton(R.string.save, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (mDialogHandler != null) {
                    // Always passes false, because this dialog has no checkbox whose state could
                    // be reported.
                    mDialogHandler.onPositive(false);
                }
            }
        }).setNegativeButton(R.string.cancel, null);

        return builder.create();
    }

    public void setDialogHandler(DialogHandler handler) {
        this.mDialogHandler = handler;
    }

    public int getSize() {
        return mSkbSize.getProgress();
    }

    /**
     * Divides the progress by 100, so a progress of 50 gives 0.5.
     */
    public float getHardness() {
        return mSkbHardness.getProgress() / 100f;
    }
}
