// Stand-in for the host app's plug-in runtime (io.dcloud.uts): the object, JSON object, callback
// and console types that the modules use. Written from the modules' calls; not the runtime itself.
package io.dcloud.uts

/** Marks a field that the host's JSON form always fills. */
@Target(AnnotationTarget.VALUE_PARAMETER, AnnotationTarget.PROPERTY, AnnotationTarget.FIELD)
annotation class JsonNotNull

open class UTSObject

/** A JavaScript object: string keys to any values. Subclasses add typed fields. */
open class UTSJSONObject {
    private val entries = LinkedHashMap<String, Any?>()

    operator fun get(key: String): Any? = entries[key]

    operator fun set(key: String, value: Any?) {
        entries[key] = value
    }

    override fun toString(): String = entries.toString()
}

fun _uO(vararg pairs: Pair<String, Any?>): UTSJSONObject {
    val obj = UTSJSONObject()
    for ((key, value) in pairs) {
        obj[key] = value
    }
    return obj
}

/** A function of the host's JavaScript side, handed in to a module. */
fun interface UTSCallback {
    operator fun invoke(vararg args: Any?): Any?
}

object console {
    fun log(vararg args: Any?) {
        println(args.joinToString(" "))
    }
}
