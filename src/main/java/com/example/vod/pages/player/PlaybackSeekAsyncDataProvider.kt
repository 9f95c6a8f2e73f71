package com.example.vod.pages.player

import android.graphics.Bitmap
import android.util.LruCache
import androidx.leanback.widget.PlaybackSeekDataProvider
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Seek positions with thumbnails loaded off the main thread by doInBackground: results are kept
 * in an LRU cache, the next ones in the direction of travel are prefetched, and provideHeroIndexes
 * lets a subclass map a seek position to its own thumbnail index.
 */
abstract class PlaybackSeekAsyncDataProvider : PlaybackSeekDataProvider() {
    private var seekPositions = LongArray(0)
    /**
     * Counts entries, not bytes: up to 32 bitmaps of any size.
     */
    private val cache = LruCache<Int, Bitmap>(CACHE_SIZE)
    private val tasks = ConcurrentHashMap<Int, Job>()
    /**
     * Main, so the cache, tasks and callbacks are touched on the main thread; only doInBackground
     * runs on IO.
     */
    private val scope = CoroutineScope(Dispatchers.Main)
    private var lastIndex = -1

    fun setSeekPositions(positions: LongArray) {
        seekPositions = positions
    }

    override fun getSeekPositions(): LongArray = seekPositions

    /** Runs on a background thread; task is the running load, to be checked with isCancelled. */
    protected abstract fun doInBackground(task: Any?, index: Int): Bitmap?

    /** Thumbnail indexes around position, count of them; null keeps the seek index as the thumbnail index. */
    open fun provideHeroIndexes(position: Long, focusIndex: Int): IntArray? = null

    fun isCancelled(task: Any?): Boolean = (task as? Job)?.isCancelled == true

    override fun getThumbnail(index: Int, callback: ResultCallback) {
        val heroes = provideHeroIndexes(seekPositions[index], 1)
        // The first non-negative hero index is used. If there is none, the callback is never
        // called.
        val thumbIndex = if (heroes == null) index else heroes.firstOrNull { it >= 0 } ?: return
        // The first call (lastIndex -1) and a repeat of the same index count as forward.
        val forward = index >= lastIndex
        lastIndex = index
        val cached = cache.get(thumbIndex)
        if (cached != null) callback.onThumbnailLoaded(cached, index)
        else load(thumbIndex) { callback.onThumbnailLoaded(it, index) }
        // Starts one past the shown thumbnail: forward from 10 loads 11, 12 and 13; backward loads
        // 9, 8 and 7.
        prefetch(thumbIndex + if (forward) 1 else -1, forward)
    }

    /** Loads PREFETCH thumbnails from hitIndex on, forward or backward, into the cache. */
    fun prefetch(hitIndex: Int, forward: Boolean) {
        for (i in 0 until PREFETCH) {
            val index = if (forward) hitIndex + i else hitIndex - i
            // Only negatives are skipped, so doInBackground may get an index past the last
            // thumbnail and must cope with it.
            if (index >= 0 && cache.get(index) == null) load(index, null)
        }
    }

    private fun load(index: Int, onLoaded: ((Bitmap?) -> Unit)?) {
        val running = tasks[index]
        if (running != null) {
            // A second request for a load in progress waits for it and reads the cache. It gets
            // null if that load failed or was cancelled.
            if (onLoaded != null) scope.launch { running.join(); onLoaded(cache.get(index)) }
            return
        }
        tasks[index] = scope.launch {
            // The job passed in is cancelled along with the load, so doInBackground can stop early
            // through isCancelled.
            val bitmap = withContext(Dispatchers.IO) { doInBackground(coroutineContext[Job], index) }
            bitmap?.let { cache.put(index, it) }
            tasks.remove(index)
            // Called after the bitmap is cached and the task removed. A null result is passed on
            // as well.
            onLoaded?.invoke(bitmap)
        }
    }

    /** The seek UI has closed: loads still running are cancelled, the cache is kept. */
    override fun reset() {
        // Cancelled loads cache nothing. The cache stays for the next time the seek UI opens.
        tasks.values.forEach { it.cancel() }
        tasks.clear()
    }

    companion object {
        private const val CACHE_SIZE = 32
        private const val PREFETCH = 3
    }
}
