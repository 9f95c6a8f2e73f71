/*
 * Counts how many times addRetryAndDelay resubscribes to a source that fails every time. With both
 * its arguments set to 0, a network timeout leads to three subscriptions in all and a server
 * status error to just one. Each run must still end with the original error.
 */
package com.example.vod.vod

import com.example.vod.vod.domain.basemodel.MessangerOutput
import io.reactivex.Observable
import org.junit.Assert.assertEquals
import org.junit.Test
import java.net.SocketTimeoutException

class RxHelperTest {

    private fun subscriptionsUntilError(error: Exception): Int {
        var subscriptions = 0
        // defer runs its block on every subscription, so the counter equals the number of tries.
        val source = Observable.defer<Int> { subscriptions++; Observable.error(error) }
        val observer = source.compose(RxHelper().addRetryAndDelay<Int>(0, 0)).test()
        observer.awaitTerminalEvent()
        observer.assertError(error)
        return subscriptions
    }

    @Test
    fun networkErrorsAreRetriedOncePerDelay() {
        // Three means the first try plus two retries.
        assertEquals(3, subscriptionsUntilError(SocketTimeoutException()))
    }

    @Test
    fun serverStatusErrorsAreNeverRetried() {
        val error = ApiServerException(MessangerOutput.EnumStatus.ERROR_TRY_AGAIN, MessangerOutput.EnumStatusDet.SERVER_ERROR)
        assertEquals(1, subscriptionsUntilError(error))
    }
}
