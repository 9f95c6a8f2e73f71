package com.example.vod.common.utils.extentions

import io.reactivex.Completable
import io.reactivex.Observable
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.rx2.asFlow
import kotlinx.coroutines.rx2.await

/** Each item of the Observable, then its completion or its error. */
fun <T : Any> Observable<T>.toFlow(): Flow<T> = asFlow()

/** Unit once the Completable completes, or its error. */
fun Completable.toFlow(): Flow<Any> = flow {
    // await suspends until completion and rethrows the error, so Unit is emitted only on success.
    await()
    emit(Unit)
}
