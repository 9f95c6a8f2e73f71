/*
 * Result wrapper: Success carries data, Loading marks progress, and Error carries a BaseError
 * category.
 */
package com.example.vod.common.domain.model

sealed class BaseResponse<out T> {
    data class Success<T>(val data: T) : BaseResponse<T>()
    object Loading : BaseResponse<Nothing>()
    data class Error(val error: BaseError) : BaseResponse<Nothing>()
}
