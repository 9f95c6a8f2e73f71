/*
 * Builds a Dialog whose content is a bare ProgressBar for style 3; any other style leaves the
 * dialog without content.
 */
package com.example.vod.vod.util;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.widget.ProgressBar;

/** The loading dialog: style 3 is a spinner on a clear background. */
public class AlertDialog extends Dialog {
    public AlertDialog(Context context, int progressStyle) {
        super(context);
        if (progressStyle == 3) {
            setContentView(new ProgressBar(context));
            // The transparent background removes the dialog frame so only the spinner shows.
            if (getWindow() != null) getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }
}
