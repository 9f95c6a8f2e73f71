/*
 * Holds one timed cue and its text, orders cues by start time, tests a millisecond time against
 * the cue's span, and splits thumbnail cue text into an image path and an x, y, width, height
 * rectangle.
 */
package com.example.vod.vod.util.vttDecoder

import com.example.vod.vod.util.timestampMsToString

class WebVTTData(
    var startTimeMs: Long,
    var endTimeMs: Long,
    val text: String?
) : Comparable<WebVTTData> {

    fun getThumbnailVttUrlAndPosition(
    ): Pair<String, Array<Int>> {
        val pattern = Regex("(.+)#xywh=(\\d+),(\\d+),(\\d+),(\\d+)")
        if (text != null && !pattern.matches(text)) {
            throw IllegalArgumentException(
                "the vtt text isn't correct syntax: ${this.text}"
            )
        }
        // Example: "sprite.jpg#xywh=0,90,160,90" gives ("sprite.jpg", [0, 90, 160, 90]); null
        // text, or a path holding another '#', which the greedy regex still accepts, falls through
        // to the throw below.
        return text?.split("#")?.takeIf { it.size == 2 }?.let { parts ->
            parts[1].split("=")
                .takeIf { it.size == 2 }?.let {
                    it[1].split(",")
                        .takeIf { it.size == 4 }?.map {
                            it.toInt()
                        }?.toTypedArray()
                }?.let { Pair(parts[0], it) }
        } ?: run { throw IllegalArgumentException("the vtt text isn't correct syntax") }
    }

    fun compareWithTime(millis: Long): Int {
        // Both ends are inclusive, so a time equal to startTimeMs or endTimeMs counts as inside.
        return if (millis < startTimeMs) -1 else if (millis > endTimeMs) 1 else 0
    }

    override fun compareTo(other: WebVTTData): Int {
        return if (startTimeMs < other.startTimeMs) -1
        else if (startTimeMs > other.startTimeMs) 1
        else 0
    }

    override fun toString(): String {
        return "[${timestampMsToString(startTimeMs)}-${timestampMsToString(endTimeMs)}] -> $text"
    }
}
