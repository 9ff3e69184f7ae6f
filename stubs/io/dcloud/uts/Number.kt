// Stand-in for the host app's plug-in runtime (io.dcloud.uts): JavaScript's number and string
// helpers as the modules import them. Written from the modules' calls; not the runtime itself.
package io.dcloud.uts

private fun Number.isWhole(): Boolean = this is Int || this is Long || this is Short || this is Byte

operator fun Number.compareTo(other: Number): Int =
    if (isWhole() && other.isWhole()) toLong().compareTo(other.toLong())
    else toDouble().compareTo(other.toDouble())

fun numberEquals(a: Number, b: Number): Boolean =
    if (a.isWhole() && b.isWhole()) a.toLong() == b.toLong() else a.toDouble() == b.toDouble()

operator fun Number.plus(other: Number): Number = when {
    this is Int && other is Int -> this + other
    isWhole() && other.isWhole() -> toLong() + other.toLong()
    else -> toDouble() + other.toDouble()
}

/** An Int stays an Int, a Long a Long; any other number counts on as a Double. */
operator fun Number.inc(): Number = when (this) {
    is Int -> this + 1
    is Long -> this + 1
    else -> toDouble() + 1
}

/** Whole numbers print without a fraction, as JavaScript prints them. */
fun Number.toString(radix: Number): String =
    if (isWhole() || toDouble() % 1.0 == 0.0) java.lang.Long.toString(toLong(), radix.toInt()) else toString()

fun String.padStart(targetLength: Number, padString: String): String {
    val missing = targetLength.toInt() - length
    if (missing <= 0 || padString.isEmpty()) {
        return this
    }
    return padString.repeat(missing / padString.length + 1).substring(0, missing) + this
}

/** From start to the end; a negative start counts from the end. */
fun String.slice(start: Number): String {
    val from = start.toInt()
    return substring(if (from < 0) maxOf(length + from, 0) else minOf(from, length))
}
