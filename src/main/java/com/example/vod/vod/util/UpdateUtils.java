package com.example.vod.vod.util;

import android.content.Context;

/** The app's version and version comparison. */
public class UpdateUtils {
    /** The installed versionName, or "" when the package info can't be read. */
    public static String getAppVersion(Context context) {
        try {
            String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            return name == null ? "" : name;
        } catch (Exception e) {
            return "";
        }
    }

    /** Compares dotted versions part by part as numbers ("1.10" > "1.9"; missing parts count 0): <0, 0 or >0. */
    public static int versionCompare(String a, String b) {
        // split takes a regex, so the dot must be escaped. Example: "1.2.0" against "1.2" compares
        // 1=1, 2=2, 0=0 and gives 0.
        String[] pa = a.split("\\."), pb = b.split("\\.");
        for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
            int d = Integer.compare(part(pa, i), part(pb, i));
            if (d != 0) return d;
        }
        return 0;
    }

    private static int part(String[] parts, int i) {
        try {
            // Non-digits are stripped first, so "2-beta" counts 2. An all-letter part, or one too
            // large for int, fails to parse and counts 0.
            return i < parts.length ? Integer.parseInt(parts[i].replaceAll("\\D", "")) : 0;
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
