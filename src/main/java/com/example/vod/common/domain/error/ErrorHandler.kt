/*
 * Contract that maps any thrown Throwable to one BaseError category.
 */
package com.example.vod.common.domain.error

import com.example.vod.common.domain.model.BaseError

interface ErrorHandler {
    fun getError(throwable: Throwable): BaseError
}
