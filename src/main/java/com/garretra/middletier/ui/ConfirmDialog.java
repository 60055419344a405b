/*
 * Each show call builds and at once shows a new AlertDialog from the stored context, with the
 * title, the message, and a positive and a negative button wired to the given listeners. The
 * dialog is not kept, so the caller gets no handle to it.
 */
package com.garretra.middletier.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * A question with an OK and a cancel button; a null title shows none.
 */
public class ConfirmDialog {
    private final Context context;

    public ConfirmDialog(Context context) {
        this.context = context;
    }

    public void show(String title, String message, String okText, String cancelText,
                     DialogInterface.OnClickListener okListener,
                     DialogInterface.OnClickListener cancelListener) {
        new AlertDialog.Builder(context)
            .setTitle(title)
            .setMessage(message)
            .setPositiveButton(okText, okListener)
            .setNegativeButton(cancelText, cancelListener)
            .show();
    }
}
