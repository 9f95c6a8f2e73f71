package com.example.vod.utils

import android.graphics.Point
import android.graphics.Typeface
import android.os.Handler
import android.os.Looper
import android.view.WindowManager
import com.example.vod.ApplicationLoader
import kotlin.math.ceil
import kotlin.math.max

/** Screen sizes, dp conversion, the app's asset typefaces and the UI-thread handler. */
object AndroidUtilities {
    /** Set by ApplicationLoader.onCreate from the display. */
    @JvmField
    var density = 1f
    /**
     * Bound to the main looper, so everything posted here runs on the UI thread.
     */
    private val uiHandler = Handler(Looper.getMainLooper())
    private val typefaces = HashMap<String, Typeface>()

    @JvmStatic
    fun dp(value: Int): Int = dp(value.toFloat())

    /**
     * 0 stays 0, and other values round up, so a positive size never becomes 0 px. For example,
     * density 1.5 and 3 dp give 4.5, which becomes 5 px.
     */
    @JvmStatic
    fun dp(value: Float): Int = if (value == 0f) 0 else ceil(density * value).toInt()

    /** The typeface of an asset font file, loaded once. */
    @JvmStatic
    fun getTypeface(assetPath: String): Typeface = synchronized(typefaces) {
        // Synchronized because callers may be on any thread; each asset path is read only once.
        typefaces.getOrPut(assetPath) { Typeface.createFromAsset(ApplicationLoader.applicationContext.assets, assetPath) }
    }

    /**
     * The delay is in ms; the runnable always runs on the main thread.
     */
    @JvmStatic
    @JvmOverloads
    fun runOnUIThread(runnable: Runnable, delayMs: Long = 0) {
        // On the main thread with no delay the runnable runs at once, synchronously. Otherwise it
        // is posted, even with a 0 delay from another thread.
        if (delayMs == 0L && Looper.myLooper() == Looper.getMainLooper()) runnable.run()
        else uiHandler.postDelayed(runnable, delayMs)
    }

    /**
     * Removes only posted runs; a run made inline has already happened.
     */
    @JvmStatic
    fun cancelRunOnUIThread(runnable: Runnable) = uiHandler.removeCallbacks(runnable)

    @JvmStatic
    fun getScreenWidth(): Int = ApplicationLoader.applicationContext.resources.displayMetrics.widthPixels

    @JvmStatic
    fun getScreenHeight(): Int = ApplicationLoader.applicationContext.resources.displayMetrics.heightPixels

    /** The whole display's size in px, system bars included. */
    @JvmStatic
    fun getRealScreenSize(): Point = Point().also {
        (ApplicationLoader.applicationContext.getSystemService(android.content.Context.WINDOW_SERVICE) as WindowManager)
            .defaultDisplay.getRealSize(it)
    }

    /** A list's card size in px: the server gives sizes in units of 100 dp (1.2 is 120 dp). */
    @JvmStatic
    fun calculateSize(size: Float): Int = dp(size * 100)

    /** How many cards of itemWidth px, padding px apart, fit across the screen less horizontalInsets px. */
    @JvmStatic
    @JvmOverloads
    fun calculateColumnInGrid(itemWidth: Int, padding: Int, horizontalInsets: Int = 0): Int =
        max(1, (getScreenWidth() - horizontalInsets + padding) / max(1, itemWidth + padding))

    /** The card width that makes whole columns, padding px apart, fill the screen less horizontalInsets px. */
    @JvmStatic
    @JvmOverloads
    fun calculateWidthInGrid(mainCardWidth: Float, padding: Int, horizontalInsets: Int = 0): Float {
        // Adding one padding counts n cards with n - 1 gaps. For example, screen 1920, card 300
        // and padding 20 give (1920 + 20) / 320 = 6 columns, never fewer than 1.
        val columns = calculateColumnInGrid(mainCardWidth.toInt(), padding, horizontalInsets)
        // For example, (1920 - 5 × 20) / 6 ≈ 303.3 px per card.
        return (getScreenWidth() - horizontalInsets - padding * (columns - 1)).toFloat() / columns
    }

    @JvmStatic
    fun calculateWidthInGrid(mainCardWidth: Int, padding: Int, horizontalInsets: Int): Float =
        calculateWidthInGrid(mainCardWidth.toFloat(), padding, horizontalInsets)
}
