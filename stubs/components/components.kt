// Firebase stand-in: component keys, containers and factories.
package components

data class QualifiedKey(val name: String)

class Container(private val values: Map<QualifiedKey, Any?>) {
    fun get(key: QualifiedKey): Any? = values[key]
}

fun interface InstanceFactory {
    fun create(container: Container): Any?
}
