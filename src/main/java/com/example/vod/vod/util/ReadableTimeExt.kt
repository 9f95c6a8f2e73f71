package com.example.vod.vod.util

import com.example.vod.utils.toReadableTime as readableTime

/** Milliseconds as "HH:MM:SS", "MM:SS" or "00:SS". */
fun Long.toReadableTime(): String = readableTime()
