/*
 * Callback for a dialog's positive button, carrying one boolean the dialog supplies.
 */
package com.dalrador.passportphoto.dialog;

public interface DialogHandler {
    void onPositive(boolean flag);
}
