package com.galrezo.amigochat.UTILS;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;

public class DialogUtils {

    /**
     * A dialog builder that shows the given inflated view as its whole content.
     */
    public static AlertDialog.Builder CustomAlertDialog(View view, Context context) {
        return new AlertDialog.Builder(context).setView(view);
    }
}
