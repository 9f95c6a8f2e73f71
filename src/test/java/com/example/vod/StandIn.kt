package com.example.vod

import android.os.Looper
import com.example.vod.vod.AppFavorUtils
import org.robolectric.Shadows.shadowOf
import vodstub.VodServer
import java.time.Duration

/** The VOD server stand-in, started once per Robolectric sandbox, with the app's addresses pointed at it. */
object StandIn {
    val server: VodServer by lazy {
        VodServer.start(0).also {
            AppFavorUtils.SERVER_URL = it.baseUrl() + "/"
            AppFavorUtils.VOD_EXTERNAL_URL = AppFavorUtils.SERVER_URL
            AppFavorUtils.GATEWAY_URL = AppFavorUtils.SERVER_URL + "gateway"
            AppFavorUtils.GET_DC_MESS_URL = AppFavorUtils.SERVER_URL + "getDCs"
            AppFavorUtils.baseUrlOld = it.baseUrl()
        }
    }

    /**
     * Lets the app's background work run in real time while the main looper's clock follows, in steps of 50 ms:
     * the limit counts steps, so a loaded machine gets at least as much time as the main looper's timers.
     */
    fun settle(millis: Long = 10000, until: () -> Boolean = { false }) {
        repeat((millis / 50).toInt()) {
            if (until()) return
            Thread.sleep(50)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        }
    }
}
