/*
 * Parses thumbnail WebVTT from a temporary file and checks cue times, a cue's image name and xywh
 * rectangle, the window of cue indexes around a time padded with -1, and refusal of headerless
 * text.
 */
package com.example.vod.vod.util.vttDecoder

import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import java.io.File

class WebVTTParserTest {

    private fun parse(text: String): WebVTTParser {
        val file = File.createTempFile("thumbs", ".vtt").apply { deleteOnExit(); writeText(text) }
        // Assertions follow at once, so these tests need parsing to be done when startParsing
        // returns.
        return WebVTTParser(file.toURI().toString(), null).also { it.startParsing(false) {} }
    }

    @Test
    fun cuesTakeTheirTimesAndNeighboursArePadded() {
        val parser = parse(
            "WEBVTT\n\n1\n00:00:00.000 --> 00:00:01.500\nthumbs.png#xywh=0,0,160,90\n\n" +
                "2\n00:00:01.500 --> 00:00:03.000\nthumbs.png#xywh=160,0,160,90\n\n" +
                "3\n00:01:02.50 --> 00:01:05.000\nthumbs.png#xywh=320,0,160,90\n"
        )
        val second = parser.getWebVTTData(1)!!
        assertEquals(1500L, second.startTimeMs)
        assertEquals(3000L, second.endTimeMs)
        assertEquals(62500L, parser.getWebVTTData(2)!!.startTimeMs)
        assertEquals("thumbs.png", second.getThumbnailVttUrlAndPosition().first)
        assertArrayEquals(arrayOf(160, 0, 160, 90), second.getThumbnailVttUrlAndPosition().second)
        // 200 ms lies in cue 0; centred in five slots, the two before it have no cue, so they read
        // -1.
        assertArrayEquals(intArrayOf(-1, -1, 0, 1, 2), parser.getWebVTTPositions(200, 5))
        // 64,000 ms lies in cue 2 (62,500 to 65,000), which leaves the third slot -1.
        assertArrayEquals(intArrayOf(1, 2, -1), parser.getWebVTTPositions(64_000, 3))
        assertNull(parser.getWebVTTPositions(10_000, 5))
    }

    @Test(expected = IllegalArgumentException::class)
    fun aFileWithoutHeaderIsRefused() {
        parse("00:00:00.000 --> 00:00:01.000\nx.png#xywh=0,0,1,1\n")
    }
}
