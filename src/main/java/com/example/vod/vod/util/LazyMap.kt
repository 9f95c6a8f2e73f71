package com.example.vod.vod.util

/** A map that makes the value of a key with [initializer] on its first read and keeps it. */
fun <K, V> lazyMap(initializer: (K) -> V): Map<K, V> {
    val map = mutableMapOf<K, V>()
    // withDefault applies only to getValue; get and [] still return null for keys not yet made.
    return map.withDefault { key -> map.getOrPut(key) { initializer(key) } }
}
