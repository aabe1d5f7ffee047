package com.beldaza.utils;

import android.app.ProgressDialog;
import android.content.Context;

/** A spinner with a message, shown while a payment is prepared. */
public class LoadingDialog extends ProgressDialog {

    public LoadingDialog(Context context, String message, boolean cancelable) {
        super(context);
        setMessage(message);
        setCancelable(cancelable);
        // When cancelable, Back still cancels, but a tap outside never does.
        setCanceledOnTouchOutside(false);
    }
}
