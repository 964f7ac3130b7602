// Kotlin runtime helper stand-in: range clamping.
package ranges

object Ranges {
    @JvmStatic
    fun clamp(value: Double, min: Double, max: Double) = value.coerceIn(min, max)
}
