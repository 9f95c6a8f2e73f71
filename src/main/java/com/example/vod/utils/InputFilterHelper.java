package com.example.vod.utils;

import android.text.InputFilter;
import android.widget.EditText;

/** Input filters for the code cells. */
public class InputFilterHelper {
    /** At most maxLength characters in the field, and at most maxTyped of them from one input. */
    public static InputFilter[] getFilter(int maxLength, int maxTyped, EditText editText) {
        // Filters run in array order. The second one trims a single insertion, such as a paste, to
        // its first maxTyped characters; null keeps the input as it is.
        return new InputFilter[]{new InputFilter.LengthFilter(maxLength),
                (source, start, end, dest, dstart, dend) -> end - start > maxTyped ? source.subSequence(start, start + maxTyped) : null};
    }
}
