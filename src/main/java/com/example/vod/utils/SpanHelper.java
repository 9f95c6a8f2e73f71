/*
 * Wraps a string as a SpannableString and applies a colour span and a size span to the same range.
 */
package com.example.vod.utils;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;

/** Styled text. */
public class SpanHelper {
    /** The text with [start, end) in color and scaled by relativeSize. */
    public static SpannableString makeWithColorAndRelativeSize(String text, int start, int end, int color, float relativeSize) {
        SpannableString spannable = new SpannableString(text);
        // Exclusive on both ends, so text later inserted at start or end is not styled; start and
        // end must lie within the text.
        spannable.setSpan(new ForegroundColorSpan(color), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannable.setSpan(new RelativeSizeSpan(relativeSize), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannable;
    }
}
