/*
 * Supplies seek-bar thumbnails by reading a WebVTT thumbnail track and cropping frames from
 * downloaded sprite sheets. The constructor sets the seek positions and parses the track on an IO
 * coroutine; until the parser is stored, hero indexes and previews are null. For each index,
 * doInBackground looks up the track entry, takes the sheet from cacheVTT or downloads it, and
 * crops it.
 */
package com.example.vod.pages.player

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.Paint
import androidx.leanback.media.PlaybackGlue
import com.example.vod.logger.MyLog
import com.example.vod.pages.player.leanback.MyPlaybackTransportControlGlue
import com.example.vod.vod.util.vttDecoder.WebVTTParser
import java.net.URL
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class PlaybackSeekDiskDataProvider(
    videoDuration: Long,
    seekIntervalTime: Long,
    val url: String,
    val domain: String
) : PlaybackSeekAsyncDataProvider() {
    private var vttParser: WebVTTParser? = null

    private val cacheVTT = ConcurrentHashMap<String, Bitmap>()
    private val loadingImages = ConcurrentHashMap<String, Boolean>()
    private val mPaint: Paint

    init {
        // Divides the duration into seekIntervalTime steps plus one slot for the start; an
        // interval under 1 ms (a media shorter than 100 ms) is taken as 1 ms.
        val count = (videoDuration / seekIntervalTime.coerceAtLeast(1)).toInt() + 1
        // Spacing is duration/count, not the interval: 10000 ms with a 100 ms interval gives count
        // 101 and positions 0, 99, 198 … 9900.
        val positions = LongArray(count)
        repeat(count) { i ->
            positions[i] = i * videoDuration / count
        }
        setSeekPositions(positions)
        mPaint = Paint()
        mPaint.textSize = 16F
        mPaint.color = Color.BLUE
        // vttParser is assigned only after startParsing returns; prefetch(0, true) runs from the
        // callback passed to it.
        CoroutineScope(Dispatchers.IO).launch {
            val webVTTParser = WebVTTParser(url, domain)
            webVTTParser.startParsing {
                prefetch(0, true)
            }
            vttParser = webVTTParser
        }
    }

    /**
     * A cancelled task yields null without any network access.
     */
    override fun doInBackground(task: Any?, index: Int): Bitmap? {
        return if (isCancelled(task)) {
            null
        } else loadPreview(index)
    }

    /**
     * Null until the parser has been stored.
     */
    override fun provideHeroIndexes(position: Long, focusIndex: Int): IntArray? {
        if (vttParser != null) {
            vttParser?.isReady()
            return vttParser?.getWebVTTPositions(
                position,
                focusIndex
            )
        }
        return null
    }

    /**
     * Every failure path yields null: no parser or entry, a sheet already being fetched by another
     * thread, an undecodable image, or any exception, such as a crop outside the sheet.
     */
    private fun loadPreview(index: Int): Bitmap? =
        try {
            val webVTTData = vttParser?.getWebVTTData(index)
            webVTTData?.getThumbnailVttUrlAndPosition()?.let {
                // The pair holds a path relative to the parser's domain and an x, y, width, height
                // crop; sheets are cached by full URL, so many indexes share one download.
                val imgUrl = vttParser!!.domain + "/" + it.first
                var image = cacheVTT[imgUrl]
                if (image == null) {
                    image = downloadImage(imgUrl)
                    if (image != null) {
                        cacheVTT[imgUrl] = image
                    } else {
                        null
                    }
                }
                image?.let { img -> decodeBitmap(it.second, img) }
            }
        } catch (ex: Exception) {
            null
        }

    private fun decodeBitmap(position: Array<Int>, image: Bitmap): Bitmap {
        return Bitmap.createBitmap(
            image, // The original bitmap
            position[0], // Starting x coordinate of the crop region
            position[1], // Starting y coordinate of the crop region
            position[2], // Width of the crop region
            position[3]   // Height of the crop region
        )
    }

    /**
     * Only one download per URL runs at a time: a concurrent caller gets null at once instead of
     * waiting.
     */
    private fun downloadImage(imgUrl: String): Bitmap? {
        synchronized(this) {
            if (loadingImages[imgUrl] == true) return null
            loadingImages[imgUrl] = true
        }
        // The flag is cleared however the download ends, so a failed sheet is tried again later.
        try {
            MyLog.e(this::class.java.name, "Start Downloading ImageL $imgUrl")
            val url = URL(imgUrl)
            val inputStream = url.openStream()
            // A null decode is not cached, so the sheet is fetched again on a later request.
            val imageBitmap = BitmapFactory.decodeStream(inputStream)
            inputStream.close()
            return imageBitmap
        } finally {
            synchronized(this) {
                loadingImages[imgUrl] = false
            }
        }
    }

    /**
     * Only cached sheets are dropped; a later preview downloads them again.
     */
    fun destroy() {
        cacheVTT.clear()
    }

    companion object {
        fun attachSeekProvider(
            glue: MyPlaybackTransportControlGlue<*>,
            url: String
        ) {
            // Installs now only for a prepared BasicTransportControlsGlue that has no provider and
            // is not playing an ad; otherwise it waits. The interval is duration/100 and the
            // domain is the URL before its last slash, so host/path/t.vtt gives host/path.
            if (glue.isPrepared && glue.getSeekProvider() == null
                && (glue as? BasicTransportControlsGlue)?.isPlayingAd() == false
            ) {
                val g = glue as BasicTransportControlsGlue
                glue.setSeekProvider(
                    PlaybackSeekDiskDataProvider(
                        g.duration,
                        g.duration / 100,
                        url,
                        url.substringBeforeLast("/")
                    )
                )
            } else {
                // The callback stays registered through ads and removes itself once it installs a
                // provider.
                glue.addPlayerCallback(object : PlaybackGlue.PlayerCallback() {
                    override fun onPreparedStateChanged(glue: PlaybackGlue) {
                        if (glue.isPrepared &&
                            (glue as? MyPlaybackTransportControlGlue<*>)?.seekProvider == null &&
                            (glue as? BasicTransportControlsGlue)?.isPlayingAd() == false
                        ) {
                            glue.removePlayerCallback(this)
                            glue as MyPlaybackTransportControlGlue<*>
                            val g = glue as BasicTransportControlsGlue
                            glue.seekProvider = PlaybackSeekDiskDataProvider(
                                glue.duration,
                                g.duration / 100,
                                url,
                                url.substringBeforeLast("/")
                            )
                        }
                    }
                })
            }
        }
    }

}
