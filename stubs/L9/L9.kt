// kotlinx.serialization stand-in: the serial descriptor.
package L9

interface e_2 {
    /** Whether the described value may be null. */
    fun c(): Boolean
}
