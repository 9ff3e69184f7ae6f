// Stand-in for the host app's plug-in runtime (io.dcloud.uts): JavaScript's Array, Map and Math as
// the modules call them. Written from the modules' calls; not the runtime itself.
package io.dcloud.uts

open class UTSArray<T> : ArrayList<T>() {
    val length: Number
        get() = size

    fun push(vararg items: T): Number {
        addAll(items)
        return size
    }

    operator fun get(index: Number): T = get(index.toInt())

    fun <R> map(transform: (T) -> R): UTSArray<R> {
        val result = UTSArray<R>()
        for (item in this) {
            result.add(transform(item))
        }
        return result
    }

    fun join(separator: String): String = joinToString(separator) { it?.toString() ?: "" }
}

fun <T> _uA(vararg items: T): UTSArray<T> {
    val array = UTSArray<T>()
    array.addAll(items)
    return array
}

open class Map<K, V>() {
    private val entries = LinkedHashMap<K, V>()

    /** From [key, value] pairs, as `new Map([[k, v], ...])`. */
    @Suppress("UNCHECKED_CAST")
    constructor(pairs: UTSArray<UTSArray<*>>) : this() {
        for (pair in pairs) {
            entries[pair[0] as K] = pair[1] as V
        }
    }

    operator fun get(key: K): V? = entries[key]

    fun set(key: K, value: V): Map<K, V> {
        entries[key] = value
        return this
    }
}

object Math {
    fun min(a: Number, b: Number): Number = if (b < a) b else a
}
