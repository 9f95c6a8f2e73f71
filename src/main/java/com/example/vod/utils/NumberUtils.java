package com.example.vod.utils;

/** Latin and Persian digits, one to the other. */
public class NumberUtils {
    public static String toPersian(String s) {
        return s == null ? null : shift(s, '0', '\u06f0');
    }

    public static String toPersian(int n) {
        return toPersian(String.valueOf(n));
    }

    /** Persian and Arabic-Indic digits to Latin ones. */
    public static String toEnglish(String s) {
        // The Persian and Arabic-Indic digit ranges don't overlap, so the order of the two shifts
        // doesn't matter.
        return s == null ? null : shift(shift(s, '\u06f0', '0'), '\u0660', '0');
    }

    private static String shift(String s, char fromZero, char toZero) {
        StringBuilder out = new StringBuilder(s.length());
        for (char c : s.toCharArray()) out.append(c >= fromZero && c <= fromZero + 9 ? (char) (c - fromZero + toZero) : c);
        return out.toString();
    }
}
