/*
 * Builds a plain dialog in code from a StartPopupObject: a vertical, padded, dark rounded panel
 * holding the title, the text and an OK button, stacked in that order with dp gaps between them.
 */
package com.example.vod.utils;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.vod.common.utils.LocaleController;
import com.example.vod.vod.domain.model.StartPopupObject;

import app.rbmain.tv.R;

/** The server's start announcement: its title, its text and a button that closes it. */
public class StartPopupDialog extends Dialog {
    public StartPopupDialog(Context context, StartPopupObject popup) {
        super(context);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        int padding = AndroidUtilities.dp(24);
        layout.setPadding(padding, padding, padding, padding);
        // Theme takes radii in px, so 8 dp is converted here first.
        layout.setBackground(Theme.createRoundRectDrawable(AndroidUtilities.dp(8), Color.DKGRAY));
        TextView title = ViewHelper.createTextViewWhite(context, 20, true);
        title.setText(popup.getTitle());
        layout.addView(title, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, Gravity.CENTER, 0, 0, 0, 12));
        TextView text = ViewHelper.createTextViewWhite(context, 16, false);
        text.setText(popup.getText());
        // A 16 dp gap under the text sets the button apart, wider than the 12 dp under the title.
        layout.addView(text, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, Gravity.CENTER, 0, 0, 0, 16));
        Button ok = new Button(context);
        ok.setText(LocaleController.getString("OK", R.string.OK));
        // The button only dismisses; no callback reaches the caller.
        ok.setOnClickListener(v -> dismiss());
        layout.addView(ok, LayoutHelper.createLinear(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.CENTER));
        setContentView(layout);
    }
}
