/*
 * A fixed set of error categories, each a singleton object, so callers can match them exhaustively
 * with when.
 */
package com.example.vod.common.domain.model

sealed class BaseError {
    object Network : BaseError()
    object NotFound : BaseError()
    object AccessDenied : BaseError()
    object ServiceUnavailable : BaseError()
    object Unknown : BaseError()
    object InvalidInput : BaseError()
    object NoInternetError : BaseError()
    object SSLError : BaseError()
}
