package com.example.vod.vod.util

import java.util.Locale

/** Formats a time in milliseconds as "HH:MM:SS.mmm". */
fun timestampMsToString(ms: Long): String = String.format(
    Locale.US, "%02d:%02d:%02d.%03d", ms / 3_600_000, ms / 60_000 % 60, ms / 1000 % 60, ms % 1000
)
