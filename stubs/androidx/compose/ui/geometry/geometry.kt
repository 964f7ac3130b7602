// Compose stand-in: a size packed as two floats, width in the high half.
package androidx.compose.ui.geometry

object Size {
    @JvmStatic
    fun width(size: Long): Float = Float.fromBits((size ushr 32).toInt())

    @JvmStatic
    fun height(size: Long): Float = Float.fromBits(size.toInt())
}
