@file:JvmName("DefaultErrorHandlerImplKt")

package com.example.vod.common.data.error

import javax.net.ssl.SSLException

/**
 * True if this throwable or any throwable in its cause chain is an SSLException.
 */
fun Throwable.isSslError(): Boolean {
	var current: Throwable? = this
	while (current != null) {
		if (current is SSLException) return true
		current = current.cause
	}
	return false
}
