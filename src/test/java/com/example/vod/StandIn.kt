package com.example.vod

import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModelProvider
import com.example.vod.common.domain.model.BaseResponse
import com.example.vod.pages.main.MainActivity
import com.example.vod.pages.main.VodGetCustomMenuViewModel
import com.example.vod.vod.ApiRequestMessangerRx
import com.example.vod.vod.AppFavorUtils
import com.example.vod.vod.domain.model.input.SendCodeInput
import com.example.vod.vod.util.LoginUtils
import com.sun.net.httpserver.HttpServer
import io.reactivex.Observable
import io.reactivex.observers.TestObserver
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import vodstub.VodServer
import java.net.InetSocketAddress
import java.time.Duration

/** The VOD server stand-in, started once per Robolectric sandbox, with the app's addresses pointed at it. */
object StandIn {
    /**
     * The first use starts the server on a free port and points the app's addresses at it. Tests
     * touch it before the app starts, so the app reads these addresses.
     */
    val server: VodServer by lazy {
        VodServer.start(0).also {
            // The trailing "/" lets the paths below be appended directly; baseUrlOld keeps the
            // form without it.
            AppFavorUtils.SERVER_URL = it.baseUrl() + "/"
            AppFavorUtils.VOD_EXTERNAL_URL = AppFavorUtils.SERVER_URL
            AppFavorUtils.GATEWAY_URL = AppFavorUtils.SERVER_URL + "gateway"
            AppFavorUtils.GET_DC_MESS_URL = AppFavorUtils.SERVER_URL + "getDCs"
            AppFavorUtils.baseUrlOld = it.baseUrl()
        }
    }

    /**
     * Every controller launched, so close can end each one.
     */
    private val started = mutableListOf<ActivityController<MainActivity>>()

    /** Starts the app as its launcher does, or with [intent]; [close] ends it. */
    fun launch(intent: Intent? = null): ActivityController<MainActivity> = Robolectric.buildActivity(MainActivity::class.java, intent).setup().also { started += it }

    fun start(): MainActivity = launch().get()

    /**
     * Starts the app and waits for the server's menu: a reply that differs from the cached menu builds the menu
     * again and opens its home page anew, in place of any page a test opened before it.
     */
    fun home(): MainActivity = start().also { activity ->
        settle(20000) { menuReply(activity) is BaseResponse.Success }
        settle(500) // the menu's page switch, 30 ms later
    }

    /** The app's last reply to its menu request, null before one. */
    fun menuReply(activity: MainActivity) = ViewModelProvider(activity, VodGetCustomMenuViewModel.VodGetCustomMenuViewModelFactory())
        .get(VodGetCustomMenuViewModel::class.java).useCaseGetCustomMenu.liveData.value?.peekContent()

    /**
     * Ends the activities [start] began, at a test's end: their players are released while the players' threads
     * still run (the sandbox's reset leaves those threads deaf, and a later release would wait on them forever).
     */
    fun close() {
        // Lifecycle order. The list is cleared, so a second close destroys nothing twice.
        started.forEach { it.pause().stop().destroy() }
        started.clear()
        // Runs what destroy posted to the main looper.
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * Lets the app's background work run in real time while the main looper's clock follows, in steps of 50 ms:
     * the limit counts steps, so a loaded machine gets at least as much time as the main looper's timers.
     */
    fun settle(millis: Long = 10000, until: () -> Boolean = { false }) {
        // settle(3000) gives at most 60 steps. until is checked before each step, so a condition
        // already true returns with no wait; under 50 ms there are no steps.
        repeat((millis / 50).toInt()) {
            if (until()) return
            Thread.sleep(50)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        }
    }

    /** Runs [block] with the app's VOD calls going to a server that answers each with HTTP 500. */
    fun failingVod(block: () -> Unit) {
        val failing = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        // A length of -1 sends the 500 with no body.
        failing.createContext("/") { it.sendResponseHeaders(500, -1); it.close() }
        failing.start()
        // The address is restored in finally, even if block throws.
        val url = AppFavorUtils.VOD_EXTERNAL_URL
        AppFavorUtils.VOD_EXTERNAL_URL = "http://127.0.0.1:${failing.address.port}/"
        try {
            block()
        } finally {
            AppFavorUtils.VOD_EXTERNAL_URL = url
            failing.stop(0)
        }
    }

    /** Every view under [v], [v] first, depth first. */
    fun views(v: View): List<View> = listOf(v) + ((v as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { views(g.getChildAt(it)) } } ?: emptyList())

    /** Subscribes to [o] and waits until it ends. */
    fun <T> result(o: Observable<T>): TestObserver<T> = o.test().also { t -> settle(12000) { t.isTerminated } }

    /**
     * Signs [phone] in through LoginUtils with the code the stand-in sent, and waits for the session and the
     * device registration that follows it: until then the stand-in refuses vod calls as NOT_REGISTERED.
     */
    fun signIn(phone: String) {
        val rx = ApiRequestMessangerRx.getInstance(0)
        // single() fails unless the send-code call gave exactly one value.
        val hash = result(rx.sendCode(SendCodeInput(phone, SendCodeInput.SendType.SMS, null))).values().single().data.phone_code_hash
        LoginUtils.getInstance(0).signIn(null, phone, hash, server.lastSmsCode(phone), null)
        // With the default 10 s; settle returns without failing if the condition never holds.
        settle { server.phoneOf(rx.auth) == phone && server.deviceOf(rx.auth) != null }
    }
}
