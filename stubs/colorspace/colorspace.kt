// Stand-in for the colour-space classes: a transfer function and an RGB space.
package colorspace

fun interface DoubleOperator {
    fun apply(d: Double): Double
}

class RgbSpace(@JvmField val transfer: DoubleOperator, @JvmField val min: Double, @JvmField val max: Double)
