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
            AppFavorUtils.VOD_EXTERNAL_URL = it.baseUrl() + "/"
            AppFavorUtils.GATEWAY_URL = it.baseUrl() + "/gateway"
            AppFavorUtils.GET_DC_MESS_URL = it.baseUrl() + "/getDCs"
            AppFavorUtils.baseUrlOld = it.baseUrl()
        }
    }

    /** Lets the app's background work run in real time while the main looper's clock follows. */
    fun settle(millis: Long = 3000, until: () -> Boolean = { false }) {
        val end = System.currentTimeMillis() + millis
        while (System.currentTimeMillis() < end && !until()) {
            Thread.sleep(50)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        }
    }
}
