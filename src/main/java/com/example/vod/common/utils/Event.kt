/*
 * Wraps a value so that getContentIfNotHandled returns it once and then null, while peekContent
 * always returns it.
 */
package com.example.vod.common.utils

open class Event<out T>(private val content: T) {
    var hasBeenHandled = false


    fun getContentIfNotHandled(): T? {
        return if (hasBeenHandled) {
            null
        } else {
            hasBeenHandled = true
            content
        }
    }


    fun peekContent() = content
}
