package com.example.vod.pages

import com.example.vod.vod.data.source.VodDataSource
import java.lang.reflect.Proxy
import kotlinx.coroutines.flow.Flow

/**
 * Test helper: a VodDataSource that records each call as "name(args)" and answers with the flow
 * that answer gives for it.
 */
fun fakeVodDataSource(calls: MutableList<String>, answer: (String) -> Flow<Any?>): VodDataSource =
    Proxy.newProxyInstance(VodDataSource::class.java.classLoader, arrayOf(VodDataSource::class.java)) { _, method, args ->
        val call = method.name + args.dropLast(1).joinToString(",", "(", ")")
        // The last argument is left out of the record, so f(a, b, x) is recorded as "f(a,b)".
        calls += call
        // The flow from answer is the call's result, whatever the method is.
        answer(call)
    } as VodDataSource
