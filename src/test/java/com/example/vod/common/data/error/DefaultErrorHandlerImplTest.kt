/*
 * Checks that DefaultErrorHandlerImpl.getError maps each kind of failure to a BaseError: server
 * status exceptions, a missing network, and Retrofit HTTP failures, with one assertion per case.
 */
package com.example.vod.common.data.error

import com.example.vod.common.domain.model.BaseError
import com.example.vod.vod.ApiServerException
import com.example.vod.vod.NoInternetException
import com.example.vod.vod.domain.basemodel.MessangerOutput.EnumStatus
import com.example.vod.vod.domain.basemodel.MessangerOutput.EnumStatusDet
import okhttp3.ResponseBody
import org.junit.Assert.assertEquals
import org.junit.Test
import retrofit2.HttpException
import retrofit2.Response

class DefaultErrorHandlerImplTest {
    private val handler = DefaultErrorHandlerImpl()

    /**
     * Builds a Retrofit HttpException from a status code alone, with an empty body and no media
     * type, so that each assertion differs only in the code.
     */
    private fun http(code: Int) = HttpException(Response.error<Any>(code, ResponseBody.create(null, "")))

    @Test
    fun serverNetworkAndHttpFailuresMapToTheirErrors() {
        assertEquals(BaseError.AccessDenied, handler.getError(ApiServerException(EnumStatus.ERROR_ACTION, EnumStatusDet.INVALID_AUTH)))
        assertEquals(BaseError.ServiceUnavailable, handler.getError(ApiServerException(EnumStatus.ERROR_TRY_AGAIN, EnumStatusDet.SERVER_ERROR)))
        assertEquals(BaseError.NoInternetError, handler.getError(NoInternetException()))
        assertEquals(BaseError.NotFound, handler.getError(http(404)))
        // A 500 maps to Unknown, not ServiceUnavailable; this test expects ServiceUnavailable only
        // for the ERROR_TRY_AGAIN server status.
        assertEquals(BaseError.Unknown, handler.getError(http(500)))
    }
}
