/*
 * Walks the TV login page end to end. Each test starts logged out, opens MainActivity through
 * StandIn.home, presses the menu's profile-or-login button and waits for LoginFragment's view.
 * Input goes through key, which sends a down and an up event to the activity, and type, which maps
 * each digit to a key code. The server's side (SMS codes, which phone an auth token belongs to,
 * subscriptions) is read from StandIn.server, and the app's side from the account-0 singletons
 * AccountController, AppPreferences, ApiRequestMessangerRx and LoginUtils. assertSignedIn and
 * logOutFromTheProfile check both sides, and StandIn.close runs after every test.
 */
package com.example.vod.pages.login

import android.graphics.drawable.BitmapDrawable
import android.os.SystemClock
import android.view.KeyEvent
import android.view.View
import android.widget.TextView
import com.example.vod.StandIn
import com.example.vod.StandIn.views
import com.example.vod.controller.AccountController
import com.example.vod.controller.AppPreferences
import com.example.vod.pages.main.MainActivity
import com.example.vod.pages.profile.ProfileFragment
import com.example.vod.utils.NumberUtils
import com.example.vod.vod.ApiRequestMessangerRx
import com.example.vod.vod.domain.model.output.SendCodeOutput
import com.example.vod.vod.util.LoginUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast
import java.net.URL

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w960dp-h540dp-land-television-mdpi")
class LoginTest {
    @After
    fun end() = StandIn.close()

    private lateinit var activity: MainActivity
    /**
     * single() throws when there is no LoginFragment or more than one, so callers read this only
     * after the page has been waited for.
     */
    private val login get() = activity.supportFragmentManager.fragments.filterIsInstance<LoginFragment>().single()
    private val loggedIn get() = AccountController.getInstance(0).isLogin

    @Before
    fun openLoginFromTheMenu() {
        StandIn.server
        // Ends any session left by an earlier test, so the menu button opens the login page
        // instead of the profile.
        LoginUtils.getInstance(0).onLogout()
        activity = StandIn.home()
        activity.btnProfileOrLogin.requestFocus()
        key(KeyEvent.KEYCODE_DPAD_CENTER)
        // The fragment appears after the key press, so this waits until one exists with its view
        // created.
        StandIn.settle { activity.supportFragmentManager.fragments.any { it is LoginFragment && it.view != null } }
    }

    private fun key(code: Int) {
        // Both events share one timestamp. Sending the ACTION_UP as well completes a full press
        // for views that act on it.
        val now = SystemClock.uptimeMillis()
        activity.dispatchKeyEvent(KeyEvent(now, now, KeyEvent.ACTION_DOWN, code, 0))
        activity.dispatchKeyEvent(KeyEvent(now, now, KeyEvent.ACTION_UP, code, 0))
    }

    /**
     * Expects only '0' to '9'; for example, '7' gives KEYCODE_0 + 7, which is KEYCODE_7.
     */
    private fun type(digits: String) = digits.forEach { key(KeyEvent.KEYCODE_0 + (it - '0')) }

    private fun assertSignedIn(phone: String) {
        // Sign-in goes through the server and the profile page replaces the login page, so this
        // waits up to 30000 ms.
        StandIn.settle(30000) { loggedIn && activity.supportFragmentManager.fragments.any { it is ProfileFragment } }
        // The stored auth must map to the expected phone on the server, and the API client must
        // hold that same token.
        assertEquals(phone, StandIn.server.phoneOf(AppPreferences.getInstance(0).auth))
        assertEquals(AppPreferences.getInstance(0).auth, ApiRequestMessangerRx.getInstance(0).auth)
        assertEquals("حساب کاربری", activity.btnProfileOrLogin.text.toString())
        assertTrue(activity.supportFragmentManager.fragments.any { it is ProfileFragment })
    }

    private val profile get() = activity.supportFragmentManager.fragments.filterIsInstance<ProfileFragment>().single()


    private fun assertProfile(name: String, phone: String, subscription: String) {
        StandIn.settle { profile.nameTextView.text.toString() == name && profile.subStatus.text.toString() == subscription }
        assertEquals(name, profile.nameTextView.text.toString())
        // The phone is shown with a leading plus and in Persian digits, produced by
        // NumberUtils.toPersian.
        assertEquals("+" + NumberUtils.toPersian(phone), profile.phoneTextView.text.toString())
        assertEquals(subscription, profile.subStatus.text.toString())
    }

    /** The profile page's logout button: the server session ends and the menu and page go back to login. */
    private fun logOutFromTheProfile() {
        // Saved before the click so the server can afterwards be asked whether that token still
        // names a phone.
        val auth = AppPreferences.getInstance(0).auth
        (views(profile.requireView()).first { (it as? TextView)?.text?.toString() == "خروج از حساب کاربری" }.parent as View).performClick()
        StandIn.settle { !loggedIn && activity.supportFragmentManager.fragments.any { it is LoginFragment && it.view != null } }
        assertFalse(loggedIn)
        assertNull(StandIn.server.phoneOf(auth))
        assertEquals("ورود", activity.btnProfileOrLogin.text.toString())
        assertNotNull(login.view)
    }

    private fun typeTheSmsCodeAndSignIn(phone: String) {
        val code = StandIn.server.lastSmsCode(phone)
        // The digit row's length, set from the server's reply, must match the code's length before
        // the code is typed.
        assertEquals(code.length, login.numbersRow.digitCount)
        type(code)
        login.textViewSingIn.performClick()
    }

    @Test
    fun phoneLoginWithTheSmsCodeThenTheProfileAndLogout() {
        // Sending with an empty phone field only shows a toast.
        login.textViewSendCode.performClick()
        assertEquals("لطفا شماره موبایل را وارد نمایید.", ShadowToast.getTextOfLatestToast())
        // Types 09121, moves the cursor to the end and deletes the last digit, then types 0000001,
        // so the field ends as 09120000001 in Persian digits.
        type("09121")
        login.editTextPhone.requestFocus()
        login.editTextPhone.setSelection(login.editTextPhone.length())
        key(KeyEvent.KEYCODE_DEL)
        type("0000001")
        assertEquals(NumberUtils.toPersian("09120000001"), login.editTextPhone.text.toString())
        login.textViewSendCode.performClick()
        // Step 1 is the code-entry step.
        StandIn.settle { login.step == 1 }
        // A wrong code is refused with a message, and the right one then signs in with no further toast.
        type(StandIn.server.lastSmsCode("989120000001").map { if (it == '1') '2' else '1' }.joinToString(""))
        login.textViewSingIn.performClick()
        StandIn.settle { ShadowToast.getTextOfLatestToast() == "کد فعال سازی صحیح نیست" }
        assertEquals("کد فعال سازی صحیح نیست", ShadowToast.getTextOfLatestToast())
        // Clears the wrong digits before the right code is typed.
        login.numbersRow.resetNumbers()
        typeTheSmsCodeAndSignIn("989120000001")
        assertSignedIn("09120000001")
        // The latest toast is still the earlier one, which shows that signing in raised no new
        // toast.
        assertEquals("کد فعال سازی صحیح نیست", ShadowToast.getTextOfLatestToast())
        assertProfile("Free User", "09120000001", "وضعیت اشتراک : غیر فعال")
        logOutFromTheProfile()
    }

    @Test
    fun passkeyUserGetsThePasskeyStepAndResendSendsANewCode() {
        // This phone gets the passkey step, 2, and the step's hint replaces the phone field's
        // hint.
        type("09120000002")
        login.textViewSendCode.performClick()
        StandIn.settle { login.step == 2 }
        assertEquals("four digits", login.editTextPhone.hint.toString())
        // 1111 is refused with a toast and the step stays at 2. 1234 then moves on to the SMS-code
        // step.
        type("1111")
        login.textViewSendCode.performClick()
        StandIn.settle { ShadowToast.getTextOfLatestToast() != null }
        assertEquals("گذرواژه صحیح نیست", ShadowToast.getTextOfLatestToast())
        assertEquals(2, login.step)
        type("1234")
        login.textViewSendCode.performClick()
        StandIn.settle { login.step == 1 }
        // Resend must bring a new phone_code_hash, and sign-in then uses the latest SMS code.
        val first = login.phone_code_hash
        login.textViewResend.performClick()
        StandIn.settle { login.phone_code_hash != first }
        assertNotEquals(first, login.phone_code_hash)
        typeTheSmsCodeAndSignIn("989120000002")
        assertSignedIn("09120000002")
    }

    @Test
    fun qrLoginByTheConfirmedLinkThenAStaleLinkIsRenewedAfterLogout() {
        StandIn.server.grantSubscription("09120000009")
        // The QR image is drawn only once the sign-in link exists, so this waits for a bitmap.
        StandIn.settle { login.imageViewQr.drawable is BitmapDrawable }
        val link = LoginUtils.getInstance(0).signInLink
        // Requesting the link with a phone appended confirms it on the server for that phone. The
        // TV then signs in with nothing typed.
        assertEquals(200, (URL("$link&phone=09120000009").openConnection() as java.net.HttpURLConnection).responseCode)
        assertSignedIn("09120000009")
        assertProfile("09120000009", "09120000009", "وضعیت اشتراک : فعال")
        // The granted subscription's remaining time is checked as the exact text the profile
        // shows.
        assertEquals("۲۹ روز و ۲۳ ساعت  از اشتراک شما باقی مانده است", profile.remainingTextView.text.toString())
        logOutFromTheProfile()
        // The new login page shows the used link until its poll hears the token is stale and draws a new one.
        StandIn.settle { login.qrCode != null }
        val used = login.qrCode
        // !== compares identity, so any new qrCode object counts. The poll gets up to 20000 ms.
        StandIn.settle(20000) { login.qrCode !== used }
        assertNotEquals(link, LoginUtils.getInstance(0).signInLink)
        // Opening the fresh link without a phone parameter signs in as 09120000001, as the next
        // line expects.
        assertEquals(200, (URL(LoginUtils.getInstance(0).signInLink).openConnection() as java.net.HttpURLConnection).responseCode)
        assertSignedIn("09120000001")
    }

    @Test
    fun phoneValidationAndTheStepsOfSendCodeStatuses() {
        // Calls the fragment's methods directly, with no server round trip.
        val f = login
        assertFalse(f.isPhoneValid(""))
        // Rejected: an empty string, ten digits without the leading 0 or 98, and a non-digit.
        // Accepted: 11 digits starting with 0 and 12 digits starting with 98.
        assertFalse(f.isPhoneValid("9121234567"))
        assertFalse(f.isPhoneValid("0912123456a"))
        assertTrue(f.isPhoneValid("09121234567") && f.isPhoneValid("989121234567"))
        f.phone = "989121234567"
        // OK with 4 digits goes to step 1 and sizes the digit row to 4. SendPassKey goes to step 2
        // and shows its hint. InvalidPassKey keeps step 2 and shows a toast.
        f.processOutput(SendCodeOutput(SendCodeOutput.Status.OK, "h", 4), false)
        assertEquals(1, f.step)
        assertEquals(4, f.numbersRow.digitCount)
        f.processOutput(SendCodeOutput(SendCodeOutput.Status.SendPassKey, "h", hint_pass_key = "hint"), false)
        assertEquals(2, f.step)
        assertEquals("hint", f.editTextPhone.hint.toString())
        f.processOutput(SendCodeOutput(SendCodeOutput.Status.InvalidPassKey), false)
        assertEquals(2, f.step)
        assertEquals("گذرواژه صحیح نیست", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun logoutClearsTheStoredSession() {
        val preferences = AppPreferences.getInstance(0)
        preferences.auth = "some-auth"
        // After this call the API client holds the stored auth, as the next assertion checks.
        LoginUtils.getInstance(0).generateKeyIfNeeded()
        assertEquals("some-auth", ApiRequestMessangerRx.getInstance(0).auth)
        // Logout clears the user, the private key and the client's auth. The menu label is checked
        // only after settling for 500 ms.
        LoginUtils.getInstance(0).onLogout()
        assertFalse(loggedIn)
        assertNull(preferences.user)
        assertNull(preferences.privateKey)
        assertTrue(ApiRequestMessangerRx.getInstance(0).auth.isNullOrEmpty())
        StandIn.settle(500)
        assertEquals("ورود", activity.btnProfileOrLogin.text.toString())
        assertNotNull(login)
    }
}
