// Compose stand-in: colour with a new alpha.
package m0

object u_2 {
    /** [color] as ARGB with its alpha byte replaced by [alpha] (0 to 1). */
    @JvmStatic
    fun b(color: Long, alpha: Float): Long =
        (color and 0xffffffL) or (Math.round(alpha.coerceIn(0f, 1f) * 255).toLong() shl 24)
}
