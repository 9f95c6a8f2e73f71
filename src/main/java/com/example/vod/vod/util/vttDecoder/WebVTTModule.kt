package com.example.vod.vod.util.vttDecoder

import java.util.LinkedList

class WebVTTModule {

    val subtitles = LinkedList<WebVTTData>()
    private var currentPosition: Int = 0
    private var ready: Boolean = false

    fun clear() {
        currentPosition = 0
        subtitles.clear()
    }

    fun addWebVTTData(data: WebVTTData) {
        subtitles.add(data)
    }

    /**
     * Returns the hit index plus numberOfPositions / 2 neighbours on each side. Slots beyond an
     * edge are padded with -1. For example, with 5 cues, a hit at index 0 and n = 5, the result is
     * [-1, -1, 0, 1, 2]. An even n gives n + 1 entries when no edge is hit.
     */
    fun getPositions(timeMs: Long, numberOfPositions: Int): IntArray? {
        // This is a linear scan for the first cue covering timeMs. It returns null when no cue
        // covers it.
        val currentPosition = subtitles.indexOfFirst {
            it.compareWithTime(timeMs) == 0
        }
        if (currentPosition < 0) return null
        val leftId = (currentPosition - numberOfPositions / 2).coerceAtLeast(0)
        val rightId = (currentPosition + numberOfPositions / 2).coerceAtMost(subtitles.size - 1)
        var list = (leftId..rightId).toMutableList()
        val resultCount = rightId - leftId + 1
        if (resultCount < numberOfPositions) {
            val needed = numberOfPositions - resultCount
            // The left edge is tested first, so when both edges clip, all padding goes in front;
            // a hit exactly half the count from the start does not clip the left edge.
            if (currentPosition - numberOfPositions / 2 < 0) {
                repeat(needed) {
                    list.add(0, -1)
                }
            } else if (rightId == subtitles.size - 1) {
                repeat(needed) {
                    list.add(-1)
                }
            }
        }

        return list.toIntArray()
    }

    fun setReady(isReady: Boolean = true) {
        ready = isReady
    }

    fun isReady(): Boolean = ready

}
