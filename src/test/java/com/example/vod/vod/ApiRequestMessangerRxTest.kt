/*
 * Checks two server-status paths in ApiRequestMessangerRx against the StandIn server. Each test
 * starts logged out, after StandIn.start and a one-second settle. A stale auth token must fail
 * getAccountInfo with an ApiServerException after a single request and log the account out. A
 * session signed in on no registered device must fail once with NOT_REGISTERED, then succeed after
 * a three-second settle with no further steps from the test.
 */
package com.example.vod.vod

import com.example.vod.CoreEncryptionHelperImpl
import com.example.vod.StandIn
import com.example.vod.StandIn.result
import com.example.vod.controller.AccountController
import com.example.vod.controller.AppPreferences
import com.example.vod.vod.domain.basemodel.MessangerOutput.EnumStatus
import com.example.vod.vod.domain.basemodel.MessangerOutput.EnumStatusDet
import com.example.vod.vod.domain.model.input.GetAccountInfoInput
import com.example.vod.vod.domain.model.input.SendCodeInput
import com.example.vod.vod.domain.model.input.SignInInput
import com.example.vod.vod.util.LoginUtils
import io.reactivex.Observable
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.lang.reflect.Proxy

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w960dp-h540dp-land-television-mdpi")
class ApiRequestMessangerRxTest {
    @After
    fun end() = StandIn.close()

    /**
     * A getter, so every use reads getInstance(0) afresh.
     */
    private val api get() = ApiRequestMessangerRx.getInstance(0)

    @Before
    fun start() {
        StandIn.server
        LoginUtils.getInstance(0).onLogout()
        StandIn.start()
        StandIn.settle(1000)
    }

    @Test
    fun aStaleAuthFailsOnceAsApiServerExceptionAndLogsOut() {
        AppPreferences.getInstance(0).auth = "stale"
        val real = api.restApiService
        var requests = 0
        // Wraps the real service in a proxy that forwards every call with its arguments and counts
        // each subscription to the returned Observable.
        api.restApiService = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(RestApiMessangerRx::class.java)) { _, m, args ->
            (m.invoke(real, *args) as Observable<*>).doOnSubscribe { requests++ }
        } as RestApiMessangerRx
        val error = result(api.getAccountInfo(GetAccountInfoInput())).errors().single() as ApiServerException
        assertEquals(EnumStatus.ERROR_ACTION, error.status)
        assertEquals(EnumStatusDet.INVALID_AUTH, error.status_det)
        // One subscription only, so INVALID_AUTH is not retried.
        assertEquals(1, requests)
        assertFalse(AccountController.getInstance(0).isLogin)
        assertTrue(api.auth.isNullOrEmpty())
    }

    @Test
    fun anUnregisteredDeviceIsRegisteredAgain() {
        val phone = "989120000001"
        // A fresh key pair: the public key goes to signIn as PEM, and the private key decrypts the
        // auth it returns.
        val keys = CoreEncryptionHelperImpl.generateKey()
        val hash = result(api.sendCode(SendCodeInput(phone, SendCodeInput.SendType.SMS, null))).values().single().data.phone_code_hash!!
        val pem = CoreEncryptionHelperImpl.encodeChars(CoreEncryptionHelperImpl.toPemString(keys.public))
        // The code is read back from the server's last SMS for that phone.
        val signIn = result(api.signIn(SignInInput(phone, hash, StandIn.server.lastSmsCode(phone), pem))).values().single()
        api.setAuth(CoreEncryptionHelperImpl.decryptRSA(signIn.data.auth, keys.private)) // a session on no registered device
        val error = result(api.getAccountInfo(GetAccountInfoInput())).errors().single() as ApiServerException
        assertEquals(EnumStatusDet.NOT_REGISTERED, error.status_det)
        StandIn.settle(3000)
        // The same account answers once re-registered, with the phone in its 0912 form.
        assertEquals("09120000001", result(api.getAccountInfo(GetAccountInfoInput())).values().single().data.userInfo?.phoneString)
    }
}
