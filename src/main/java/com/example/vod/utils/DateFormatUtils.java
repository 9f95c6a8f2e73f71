package com.example.vod.utils;

import android.icu.text.DateFormat;
import android.icu.util.ULocale;

import java.util.Date;

/** Dates as Persian (solar hijri) text. */
public class DateFormatUtils {
    /** The full date of an epoch time in seconds, e.g. "۱۴۰۳ فروردین ۱۰, جمعه". Null gives "". */
    public static String getFullDateString(Long time) {
        if (time == null) return "";
        // time is in seconds and Date takes ms; the product is a long, so it cannot overflow.
        return DateFormat.getDateInstance(DateFormat.FULL, new ULocale("fa_IR@calendar=persian")).format(new Date(time * 1000));
    }
}
