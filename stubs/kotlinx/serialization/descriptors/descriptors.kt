// kotlinx.serialization stand-in: the serial descriptor.
package kotlinx.serialization.descriptors

interface SerialDescriptor {
    /** Whether the described value may be null. */
    val isNullable: Boolean

    fun getElementDescriptor(index: Int): SerialDescriptor
}
