/*
 * Each show call builds and at once shows a new AlertDialog with a single positive button wired to
 * the given listener. The dialog is not kept, so the caller has no handle to it afterwards.
 */
package com.garretra.middletier.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * A message with one button; a null title shows none.
 */
public class MessageDialog {
    private final Context context;

    public MessageDialog(Context context) {
        this.context = context;
    }

    public void show(String title, String message, String buttonText,
                     DialogInterface.OnClickListener listener) {
        new AlertDialog.Builder(context)
            .setTitle(title)
            .setMessage(message)
            .setPositiveButton(buttonText, listener)
            .show();
    }
}
