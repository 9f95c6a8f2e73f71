/*
 * Checks the rules MainActivity's start rests on, each driven through StandIn.server and the
 * AppPreferences of UserConfig.selectedAccount. start seeds the cached menu, clears the cached
 * base info, launches the activity and waits for both the menu reply and fresh base info. Tests
 * that change the server or global state (the AppFavorUtils URLs, the DC list, the device id, the
 * last version, popups) put it back in finally blocks, so later tests see the usual setup.
 */
package com.example.vod.pages.main

import android.os.Looper
import android.view.View
import com.example.vod.MoviesFragment
import com.example.vod.CoreEncryptionHelperImpl
import com.example.vod.StandIn
import com.example.vod.StandIn.menuReply
import com.example.vod.StandIn.result
import com.example.vod.controller.DataCenterManager
import com.example.vod.common.domain.model.BaseResponse
import com.example.vod.controller.AppPreferences
import com.example.vod.controller.MainClickHandler
import com.example.vod.pages.wishlist.WishListFragment
import com.example.vod.utils.StartPopupDialog
import com.example.vod.vod.ApiRequestMessangerRx
import com.example.vod.vod.AppFavorUtils
import com.example.vod.vod.UserConfig
import com.example.vod.vod.domain.model.LinkObject
import com.example.vod.vod.domain.model.SuggestedUrlsObject
import com.example.vod.vod.domain.model.input.SendCodeInput
import com.example.vod.vod.domain.model.input.SignInInput
import com.example.vod.vod.util.LoginUtils
import com.example.vod.vod.util.UpdateUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import vodstub.VodServer
import java.net.ServerSocket
import java.net.URI
import java.time.Duration

/** The rules MainActivity's start rests on: menu cache, update alert, start popups, link fallbacks, retry. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w960dp-h540dp-land-television-mdpi")
class MainRulesTest {
    @After
    fun end() = StandIn.close()

    /**
     * A getter, so it follows UserConfig.selectedAccount at each read.
     */
    private val prefs get() = AppPreferences.getInstance(UserConfig.selectedAccount)

    /** Starts the app with the given cached menu (null: none) and waits for its base info and menu, and the menu's page switch. */
    private fun start(cachedMenu: String?): MainActivity {
        StandIn.server
        LoginUtils.getInstance(UserConfig.selectedAccount).compositeDisposable = null
        prefs.setString(AppPreferences.Key.customMenuData, cachedMenu)
        prefs.setString(AppPreferences.Key.baseInfoObject, null)
        val activity = StandIn.start()
        StandIn.settle { menuReply(activity) is BaseResponse.Success && prefs.getString(AppPreferences.Key.baseInfoObject) != null }
        // Gives the main looper 100 ms more, so the page switch that follows the menu reply has
        // run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        return activity
    }

    @Test
    fun theServersMenuReplacesTheCachedOneOnlyWhenItDiffers() {
        // A cached menu with no link_items differs from the server's, so the server's three items
        // replace it and are cached.
        var activity = start("""{"link_items":[]}""")
        assertEquals(3, activity.menuItemsContainer.childCount)
        val cached = prefs.getString(AppPreferences.Key.customMenuData)
        // On the second start the cache equals the server's reply, so the view built from the
        // cache stays the same object and the cached string is unchanged.
        activity = StandIn.start()
        val built = activity.menuItemsContainer.getChildAt(0)
        StandIn.settle { menuReply(activity) is BaseResponse.Success }
        assertSame(built, activity.menuItemsContainer.getChildAt(0))
        assertEquals(cached, prefs.getString(AppPreferences.Key.customMenuData))
    }

    @Test
    fun updateAlertOnlyForANewerVersionAndStartPopupsByPriorityUntilTheirCount() {
        val activity = start(null)
        val server = StandIn.server
        // These count every dialog shown so far, by type, so each assertion below is cumulative.
        val alerts = { ShadowDialog.getShownDialogs().count { it is android.app.AlertDialog } }
        val popups = { ShadowDialog.getShownDialogs().count { it is StartPopupDialog } }
        // Clears the cached base info, asks again and waits until the reply is stored. Each call
        // acts as one start for alerts and popups.
        fun baseInfo() {
            prefs.setString(AppPreferences.Key.baseInfoObject, null)
            LoginUtils.getInstance(UserConfig.selectedAccount).getBaseInfo()
            StandIn.settle { prefs.getString(AppPreferences.Key.baseInfoObject) != null }
        }
        // A suffix unique to this run keeps popup ids new, so counts stored by earlier runs don't
        // apply.
        val run = System.nanoTime()
        try {
            baseInfo()
            assertEquals(0, alerts()) // the server's version is the app's
            // A newer latest version brings one alert, whose message carries the store link.
            server.setLatestVersion("1.0.1", "https://store.example/vod")
            baseInfo()
            assertEquals(1, alerts())
            assertTrue(shadowOf(activity.updateAlert).message.contains("https://store.example/vod"))
            // A High popup comes before the update alert until it was shown count_show times.
            server.setStartPopup("high$run", "High", 2, "News", "Shown twice")
            // Over three requests the High popup shows on the first two, its count of 2, and the
            // alert on the third, giving 2 popups and 2 alerts in all.
            baseInfo(); baseInfo(); baseInfo()
            assertEquals(listOf(2, 2), listOf(popups(), alerts()))
            // A Low popup yields to the update alert, and shows without one, counted per popup id.
            server.setStartPopup("low$run", "Low", 1, "News", "Shown once")
            // The update is still set, so the Low popup waits and the alert shows: 2 popups, 3
            // alerts.
            baseInfo()
            assertEquals(listOf(2, 3), listOf(popups(), alerts()))
            // With no update, the Low popup shows once and not again, since its count is 1: 3
            // popups, 3 alerts.
            server.setLatestVersion(null, null)
            baseInfo(); baseInfo()
            assertEquals(listOf(3, 3), listOf(popups(), alerts()))
            // A new popup id has its own count, so it shows even though the earlier Low popup is
            // used up.
            server.setStartPopup("other$run", "Low", 1, "News", "Another one")
            baseInfo()
            assertEquals(4, popups())
        } finally {
            // Restores the server so later tests see no update and no popup.
            server.setLatestVersion(null, null)
            server.setStartPopup(null, null, 0, null, null)
        }
    }

    @Test
    fun anUnsupportedLinkOpensItsFallbackElseAsksForTheUpdate() {
        val activity = start(null)
        // This link has no type of its own, so its not_supported_link, a wishlist link, opens
        // instead.
        MainClickHandler.getInstance(UserConfig.selectedAccount).onLinkClick(LinkObject().apply { not_supported_link = LinkObject().apply { type = LinkObject.TypeEnum.vod_wishlist } })
        StandIn.settle { activity.supportFragmentManager.fragments.any { it is WishListFragment } }
        assertTrue(activity.supportFragmentManager.fragments.any { it is WishListFragment })
        ShadowToast.reset()
        // An empty LinkObject has no fallback, so the only result is a toast asking for an update.
        MainClickHandler.getInstance(UserConfig.selectedAccount).onLinkClick(LinkObject())
        StandIn.settle { ShadowToast.getTextOfLatestToast() != null }
        assertEquals("لطفا برای دسترسی به این قسمت به روز رسانی کنید", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun aStoppedServerShowsTheRetryLayoutAndItsButtonLoadsThePageOnceTheServerIsBack() {
        StandIn.server
        val keys = listOf(AppPreferences.Key.customMenuData, AppPreferences.Key.baseInfoObject)
        val cached = keys.map { prefs.getString(it) }
        val served = listOf(AppFavorUtils.VOD_EXTERNAL_URL, AppFavorUtils.GATEWAY_URL)
        // Started on a free port and stopped at once, giving an address with nothing listening
        // whose port is reused below.
        val stopped = VodServer.start(0).apply { stop() }
        // The cached base info's suggested address would lead back to the running server.
        AppFavorUtils.VOD_EXTERNAL_URL = stopped.baseUrl() + "/"
        AppFavorUtils.GATEWAY_URL = AppFavorUtils.VOD_EXTERNAL_URL + "gateway"
        prefs.setString(AppPreferences.Key.baseInfoObject, null)
        prefs.setString(AppPreferences.Key.customMenuData, """{"link_items":[]}""") // the fixed home button opens the home page
        LoginUtils.getInstance(UserConfig.selectedAccount).onLogout() // the restarted stand-in knows no session of an earlier test
        LoginUtils.getInstance(UserConfig.selectedAccount).compositeDisposable = null
        val controller = StandIn.launch()
        val activity = controller.get()
        try {
            // Waits up to 15000 ms for the menu request to fail and the retry layout to show.
            StandIn.settle(15000) { activity.retryLayout.visibility == View.VISIBLE && menuReply(activity) is BaseResponse.Error }
            assertEquals(View.VISIBLE, activity.retryLayout.visibility)
            // Restarts a server on the same port, so the retry reaches the address the app was
            // given.
            val back = VodServer.start(URI(stopped.baseUrl()).port)
            try {
                activity.retryTv.performClick()
                // A lambda reading the current home row count, 0 while no MoviesFragment exists.
                val rows = { activity.supportFragmentManager.fragments.filterIsInstance<MoviesFragment>().firstOrNull()?.mRowsAdapter?.size() ?: 0 }
                StandIn.settle { rows() > 0 }
                assertTrue(rows() > 0)
                assertEquals(View.GONE, activity.retryLayout.visibility)
            } finally {
                controller.pause() // ends the base-info retries still running
                back.stop()
            }
        } finally {
            // Restores the URLs and the cached menu and base info whether or not the assertions
            // passed.
            AppFavorUtils.VOD_EXTERNAL_URL = served[0]
            AppFavorUtils.GATEWAY_URL = served[1]
            keys.zip(cached).forEach { (k, v) -> prefs.setString(k, v) }
        }
    }


    @Test
    fun aDeadMessengerAddressOfTheDcListRotatesToTheNext() {
        val server = StandIn.server
        val dcs = DataCenterManager.getInstance(UserConfig.selectedAccount)
        val api = ApiRequestMessangerRx.getInstance(UserConfig.selectedAccount)
        // Binding port 0 and closing the socket at once yields a local port with nothing listening
        // on it.
        val dead = "http://127.0.0.1:" + ServerSocket(0).use { it.localPort } + "/messenger"
        try {
            // The dead messenger address comes first in the DC list, so it is the current apiUrl
            // after reload.
            server.setDcs(dead, server.baseUrl() + "/messenger")
            dcs.reloadDcs()
            StandIn.settle { dcs.apiUrl == dead }
            api.lastTimeIncreased = 0 // no rotation of an earlier test holds this one back
            result(api.sendCode(SendCodeInput("989120000001", SendCodeInput.SendType.SMS, null)))
            // The call made against the dead address leaves apiUrl moved on to the live messenger.
            assertEquals(server.baseUrl() + "/messenger", dcs.apiUrl)
        } finally {
            // setDcs with no arguments, followed by a reload, brings back the server's own
            // messenger as apiUrl.
            server.setDcs()
            dcs.reloadDcs()
            StandIn.settle { dcs.apiUrl == server.baseUrl() + "/messenger" }
        }
    }

    @Test
    fun aLoggedInDeviceRegistersAgainOnlyAfterAVersionChange() {
        val server = StandIn.server
        val login = LoginUtils.getInstance(UserConfig.selectedAccount)
        val api = ApiRequestMessangerRx.getInstance(UserConfig.selectedAccount)
        val device = login.deviceId
        val version = prefs.getString(AppPreferences.Key.lastVersion)
        val run = System.nanoTime()
        try {
            // Logs in by hand: sendCode returns a phone_code_hash. signIn with the SMS code and a
            // PEM public key then returns an auth, which is decrypted with the matching private
            // key and stored in both the preferences and the API client.
            login.onLogout()
            val phone = "989120000001"
            val keys = CoreEncryptionHelperImpl.generateKey()
            val hash = result(api.sendCode(SendCodeInput(phone, SendCodeInput.SendType.SMS, null))).values().single().data.phone_code_hash!!
            val pem = CoreEncryptionHelperImpl.encodeChars(CoreEncryptionHelperImpl.toPemString(keys.public))
            val auth = CoreEncryptionHelperImpl.decryptRSA(result(api.signIn(SignInInput(phone, hash, server.lastSmsCode(phone), pem))).values().single().data.auth, keys.private)
            prefs.auth = auth
            api.setAuth(auth)
            login.deviceId = "renewed$run" // the hash the registration sends
            // A last version older than the app's makes the start register the device and store
            // the app's current version.
            prefs.setString(AppPreferences.Key.lastVersion, "0.9")
            start(null)
            StandIn.settle { login.deviceId in server.registeredDevices() }
            assertTrue(login.deviceId in server.registeredDevices())
            assertEquals(UpdateUtils.getAppVersion(org.robolectric.RuntimeEnvironment.getApplication()), prefs.getString(AppPreferences.Key.lastVersion))
            // The version now matches, so starting again does not register this new device id.
            login.deviceId = "same$run"
            start(null)
            assertFalse(login.deviceId in server.registeredDevices())
        } finally {
            // Restores the device id and the version and logs out, leaving no session for later
            // tests.
            login.deviceId = device
            prefs.setString(AppPreferences.Key.lastVersion, version)
            login.onLogout()
        }
    }

    @Test
    fun theSuggestedVodAddressOfTheCachedThenTheFreshBaseInfoIsApplied() {
        StandIn.server
        val served = AppFavorUtils.VOD_EXTERNAL_URL
        val cached = prefs.getString(AppPreferences.Key.baseInfoObject)
        LoginUtils.getInstance(UserConfig.selectedAccount).compositeDisposable = null
        try {
            // The cached base info suggests the served address plus "cached/", which onCreate
            // applies before any request is made.
            prefs.setString(AppPreferences.Key.baseInfoObject, """{"suggested_urls":{"suggested_vod":"${served}cached/"}}""")
            val activity = Robolectric.buildActivity(MainActivity::class.java).create().get()
            assertEquals(served + "cached/", AppFavorUtils.VOD_EXTERNAL_URL) // before the fresh base info is heard
            StandIn.settle { AppFavorUtils.VOD_EXTERNAL_URL == served } // the server suggests its own address
            assertEquals(served, AppFavorUtils.VOD_EXTERNAL_URL)
            // An ftp address is not applied, so the URL stays as the server suggested.
            activity.setBaseUrls(SuggestedUrlsObject(suggested_vod = "ftp://127.0.0.1/"))
            assertEquals(served, AppFavorUtils.VOD_EXTERNAL_URL)
        } finally {
            AppFavorUtils.VOD_EXTERNAL_URL = served
            prefs.setString(AppPreferences.Key.baseInfoObject, cached)
        }
    }
}
