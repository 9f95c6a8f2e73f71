/*
 * One generic helper styles new TextView and EditText instances with the size in sp, the colour,
 * and the regular or bold face. Two other helpers run one-shot ViewPropertyAnimator animations.
 */
package com.example.vod.utils;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.vod.common.utils.LocaleController;

/** Text views in the app's font, and the small animations the pages share. */
public class ViewHelper {
    public static TextView createTextView(Context context, int textSizeSp, int color, boolean bold) {
        return style(new TextView(context), textSizeSp, color, bold);
    }

    public static TextView createTextViewWhite(Context context, int textSizeSp, boolean bold) {
        return createTextView(context, textSizeSp, Color.WHITE, bold);
    }

    /** color -1 is white. */
    public static EditText createEditText(Context context, int textSizeSp, int color, boolean bold) {
        return style(new EditText(context), textSizeSp, color, bold);
    }

    /**
     * Generic, so that both factories return their own view type with the same styling.
     */
    private static <T extends TextView> T style(T view, int textSizeSp, int color, boolean bold) {
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSizeSp);
        view.setTextColor(color);
        // Both faces come from the same asset file; bold goes through Theme for the bold style.
        view.setTypeface(bold ? Theme.getHomePageTypeFaceBold() : AndroidUtilities.getTypeface("fonts/iranyekanwebregular.ttf"));
        return view;
    }

    public static String getString(int resId) {
        return LocaleController.getString(resId);
    }

    /** Fades the view in from maxWidth px to the right, or out to there. */
    public static void hideAndShowAnimation(View view, boolean show, long durationMs, int maxWidth) {
        if (show) {
            view.setAlpha(0f);
            // Only showing resets the start point; hiding animates from wherever the view is, and
            // neither changes visibility.
            view.setTranslationX(maxWidth);
        }
        view.animate().alpha(show ? 1f : 0f).translationX(show ? 0 : maxWidth).setDuration(durationMs).start();
    }

    /** Shrinks the icon showing fromRes away, then grows it back showing toRes. */
    public static void startChangeAnimation(ImageView imageView, int fromRes, int toRes, int durationMs) {
        imageView.setImageResource(fromRes);
        // Each half takes durationMs / 2 in integer division, so 300 gives 150 and 150; the image
        // swaps in the end action, while the icon is at zero scale.
        imageView.animate().scaleX(0f).scaleY(0f).setDuration(durationMs / 2).withEndAction(() -> {
            imageView.setImageResource(toRes);
            imageView.animate().scaleX(1f).scaleY(1f).setDuration(durationMs / 2).start();
        }).start();
    }
}
