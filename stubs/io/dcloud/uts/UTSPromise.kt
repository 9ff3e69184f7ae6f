// Stand-in for the host app's plug-in runtime (io.dcloud.uts): JavaScript's Promise, async
// functions (wrapUTSPromise) and their hand-over to kotlinx.coroutines. Written from the modules'
// calls; not the runtime itself. Callbacks run as soon as the promise settles, on that thread.
package io.dcloud.uts

import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.DelicateCoroutinesApi
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/** What a Deferred fails with when its promise rejects with a reason that is not a Throwable. */
class UTSPromiseRejection(val reason: Any?) : Exception(reason.toString())

class UTSPromise<T>(executor: (resolve: (T) -> Unit, reject: (Any?) -> Unit) -> Unit) {
    private var settled = false
    private var fulfilled = false
    private var outcome: Any? = null
    private val waiting = ArrayList<() -> Unit>()

    init {
        try {
            executor({ settle(true, it) }, { settle(false, it) })
        } catch (e: Throwable) {
            settle(false, e)
        }
    }

    private fun settle(asFulfilled: Boolean, value: Any?) {
        if (settled) {
            return
        }
        settled = true
        fulfilled = asFulfilled
        outcome = value
        waiting.forEach { it() }
        waiting.clear()
    }

    /** Calls one of the two once this promise settles. */
    @Suppress("UNCHECKED_CAST")
    internal fun whenSettled(onFulfilled: (T) -> Unit, onRejected: (Any?) -> Unit) {
        val call = { if (fulfilled) onFulfilled(outcome as T) else onRejected(outcome) }
        if (settled) call() else waiting.add(call)
    }

    fun <R> then(onFulfilled: (T) -> R): UTSPromise<R> = UTSPromise { resolve, reject ->
        whenSettled({
            try {
                resolve(onFulfilled(it))
            } catch (e: Throwable) {
                reject(e)
            }
        }, reject)
    }

    fun `catch`(onRejected: () -> Unit): UTSPromise<Any?> = UTSPromise { resolve, _ ->
        whenSettled(resolve) { onRejected(); resolve(null) }
    }

    companion object {
        /** Fulfils with every value in order, or rejects with the first rejection. */
        fun <T> all(promises: UTSArray<UTSPromise<T>>): UTSPromise<UTSArray<T>> = UTSPromise { resolve, reject ->
            val values = promises.map<T?> { null }
            var left = promises.size
            if (left == 0) {
                resolve(UTSArray())
            }
            promises.forEachIndexed { index, promise ->
                promise.whenSettled({ value ->
                    values[index] = value
                    if (--left == 0) {
                        @Suppress("UNCHECKED_CAST")
                        resolve(values as UTSArray<T>)
                    }
                }, reject)
            }
        }
    }
}

/**
 * Runs an async function's body: at once, on the caller's thread, up to its first suspension. The
 * promise fulfils with what the body returns, or follows the promise it returns, or rejects with
 * what it throws.
 */
@OptIn(DelicateCoroutinesApi::class)
@Suppress("UNCHECKED_CAST")
fun <T> wrapUTSPromise(block: suspend () -> Any?): UTSPromise<T> = UTSPromise { resolve, reject ->
    GlobalScope.launch(Dispatchers.Unconfined, CoroutineStart.UNDISPATCHED) {
        try {
            val result = block()
            if (result is UTSPromise<*>) {
                (result as UTSPromise<T>).whenSettled(resolve, reject)
            } else {
                resolve(result as T)
            }
        } catch (e: Throwable) {
            reject(e)
        }
    }
}

fun <T> UTSPromise<T>.toDeferred(): Deferred<T> {
    val deferred = CompletableDeferred<T>()
    whenSettled({ deferred.complete(it) }) {
        deferred.completeExceptionally(it as? Throwable ?: UTSPromiseRejection(it))
    }
    return deferred
}
