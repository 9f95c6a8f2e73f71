/*
 * Downloads a WebVTT file, turns each timestamp line and the text lines after it into a
 * WebVTTData, and stores the cues in a WebVTTModule in file order. startParsing clears earlier
 * cues and marks the module ready after reading to the end, or not ready on an IOException. The
 * lookups return null while the module isn't ready, so they belong after onReady.
 */
package com.example.vod.vod.util.vttDecoder

import android.util.Log

import java.io.BufferedReader
import java.io.IOException
import java.io.InputStreamReader
import java.net.URL

class WebVTTParser(private val url: String?, val domain: String?) {

    private val webVTTModule = WebVTTModule()

    /**
     * With skipHeaderCheck true the WEBVTT header check is skipped. onReady runs after success or an
     * IOException. Other exceptions, such as the header error, propagate and skip it.
     */
    fun startParsing(skipHeaderCheck: Boolean = true, onReady: () -> Any) {
        // A null url returns at once without calling onReady.
        if(url == null) return
        webVTTModule.clear()
        try {
            val url = URL(url)
            val inputStream = url.openStream()
            val isr = InputStreamReader(inputStream)
            val reader = BufferedReader(isr)

            val text = StringBuilder()
            val range = StringBuilder()
            var headerFound = skipHeaderCheck
            var startTime = 0L
            var endTime = 0L
            while (true) {
                val line = reader.readLine() ?: break
                text.clear()
                range.clear()
                range.append(line.trim())

                // The WEBVTT header is only checked when parsing wasn't told to skip it
                if (!headerFound && !skipHeaderCheck) {
                    // Only the first line is checked, and after trimming it must be exactly
                    // WEBVTT, so a header with a title after it throws.
                    if (range.toString() != "WEBVTT")
                        throw IllegalArgumentException("File hasn't WEBVTT header")
                    headerFound = true
                    continue
                }

                // Cue identifiers, blank lines and stray text fail this match and are skipped, as
                // are timings without hours or with cue settings after them.
                if (range.matches(Regex("(\\d+):(\\d+):(\\d+).(\\d+)\\s[-][-][>]\\s(\\d+):(\\d+):(\\d+).(\\d+)"))) {
                    val separator = range.split("-->").toTypedArray()

                    if (separator.size == 2) {
                        startTime = parseTimeMs(separator[0].trim { it <= ' ' })
                        endTime = parseTimeMs(separator[1].trim { it <= ' ' })
                    }
                }else{
                    continue
                }

                // Exactly the next two lines are taken: the first always, the second only if
                // non-empty, joined with no separator, so "Hello" and "world" give "Helloworld";
                // further text lines fail the timing match and are dropped.
                var currentLine = reader.readLine()?.trim() ?: ""
                text.append(currentLine)
                range.clear()
                currentLine = reader.readLine()?.trim() ?: "" // at the end of the file there is no line, not "null"
                range.append(currentLine)
                if (range.isNotEmpty() && range.toString() !== "\n") {
                    text.append(range.toString())
                }

                webVTTModule.addWebVTTData(
                    WebVTTData(
                        startTimeMs = startTime,
                        endTimeMs = endTime,
                        text = text.toString()
                    )
                )
            }
            reader.close()
            webVTTModule.setReady()
        } catch (e: IOException) {
            // Cues read before the failure stay in the module but can't be looked up.
            webVTTModule.setReady(false)
            Log.d("DownloadSubtitle","SUBTITLE_DOWNLOAD_ERROR"+e.message)
        }
        onReady()
    }

    fun isReady() = webVTTModule.isReady()

    /**
     * Example with 5 slides and a hit at index 0: the window 0..2 is padded in front to [-1, -1,
     * 0, 1, 2]; no cue containing timeMs gives null.
     */
    fun getWebVTTPositions(timeMs: Long, numberOfSlides: Int): IntArray? {
        if (webVTTModule.isReady())
            return webVTTModule.getPositions(timeMs, numberOfSlides)
        return null
    }

    fun getWebVTTData(index: Int): WebVTTData? {
        if (webVTTModule.isReady()) return webVTTModule.subtitles.getOrNull(index)
        return null
    }

    companion object {
        /**
         * Requires the hours:minutes:seconds.fraction form. The fraction is a decimal part of a
         * second: "00:01:02.50" and "00:01:02.500" both give 60000 + 2000 + 500 = 62500.
         */
        fun parseTimeMs(raw: String): Long {
            val rawArray = raw.split(":").toTypedArray()
            val timeInMS = 60 * 60 * 1000 * rawArray[0].toInt() + 60 * 1000 * rawArray[1].toInt()
            val rawSecondArray = rawArray[2].split(".").toTypedArray()
            // The fraction keeps its digits, padded or cut to three: "5" gives 500 and "1234"
            // gives 123.
            return (timeInMS + 1000 * rawSecondArray[0].toInt() + rawSecondArray[1].replace(
                Regex("[^0-9.]"),
                ""
            ).padEnd(3, '0').take(3).toInt()).toLong()
        }
    }
}
