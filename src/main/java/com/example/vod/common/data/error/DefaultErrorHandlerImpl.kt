/*
 * Maps exceptions from network and API calls to BaseError values by testing the branches in order,
 * so the first match wins. A helper walks the cause chain to find SSL failures.
 */
package com.example.vod.common.data.error

import com.example.vod.common.domain.error.ErrorHandler
import com.example.vod.common.domain.model.BaseError
import com.example.vod.vod.ApiServerException
import com.example.vod.vod.NoInternetException
import com.example.vod.vod.domain.basemodel.MessangerOutput
import java.io.IOException
import java.net.HttpURLConnection
import javax.net.ssl.SSLException
import retrofit2.HttpException

class DefaultErrorHandlerImpl : ErrorHandler {

    override fun getError(throwable: Throwable): BaseError {

        return when {
            throwable is NoInternetException -> BaseError.NoInternetError
            throwable is IOException -> BaseError.Network
            // Only 503, 404 and 403 get a specific error, so a 500 response, for example, gives
            // Unknown.
            throwable is HttpException -> {
                when (throwable.code()) {
                    HttpURLConnection.HTTP_UNAVAILABLE -> BaseError.ServiceUnavailable
                    HttpURLConnection.HTTP_NOT_FOUND -> BaseError.NotFound
                    HttpURLConnection.HTTP_FORBIDDEN -> BaseError.AccessDenied
                    else -> BaseError.Unknown
                }
            }

            // SSLException extends IOException, so a thrown SSLException already matched Network
            // above. This branch only catches one found as a cause, such as a RuntimeException
            // wrapping it.
            throwable.isSslError() -> BaseError.SSLError

            // Server status details map to errors: SERVER_ERROR becomes ServiceUnavailable,
            // INVALID_INPUT becomes InvalidInput, INVALID_AUTH becomes AccessDenied, and any other
            // value becomes Unknown.
            throwable is ApiServerException -> {
                when (throwable.status_det) {
                    MessangerOutput.EnumStatusDet.SERVER_ERROR -> BaseError.ServiceUnavailable
                    MessangerOutput.EnumStatusDet.INVALID_INPUT -> BaseError.InvalidInput
                    MessangerOutput.EnumStatusDet.INVALID_AUTH -> BaseError.AccessDenied
                    else -> BaseError.Unknown
                }
            }

            else -> BaseError.Unknown
        }
    }

}

/**
 * Steps through this throwable and its causes. It returns true at the first SSLException and false
 * once the chain reaches null.
 */
fun Throwable.isSslError(): Boolean {
	var current: Throwable? = this
	while (current != null) {
		if (current is SSLException) return true
		current = current.cause
	}
	return false
}
