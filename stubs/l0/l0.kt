// Compose stand-in: a size packed as two floats, width in the high half.
package l0

object f_2 {
    @JvmStatic
    fun d(size: Long): Float = Float.fromBits((size ushr 32).toInt())

    @JvmStatic
    fun b(size: Long): Float = Float.fromBits(size.toInt())
}
